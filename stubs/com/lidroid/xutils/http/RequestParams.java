// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils): the body parameters of a request, in the order added.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParameters = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParameters.add(new String[]{name, value});
    }

    public List<String[]> getBodyParameters() {
        return bodyParameters;
    }
}
