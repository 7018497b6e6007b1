CREATE TABLE User (
    email TEXT,
    password TEXT,
    userToken TEXT,
    signupDate TEXT,
    nickName TEXT,
    gender INTEGER,
    birthday TEXT,
    height REAL,
    weight REAL,
    lastUpdate TEXT
);
CREATE TABLE Device (
    uuid TEXT,
    email TEXT,
    macAddress TEXT,
    deviceName TEXT,
    deviceSn TEXT
);
CREATE TABLE Record (
    uuid TEXT,
    email TEXT,
    date TEXT,
    series TEXT,
    syncStatus INTEGER
);
CREATE TABLE Setting (
    email TEXT,
    tempUnit INTEGER,
    disconnectAlarm INTEGER,
    hotAlarm INTEGER,
    delayAlarm TEXT,
    threshold TEXT
);
