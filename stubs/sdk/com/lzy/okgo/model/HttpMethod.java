// Stand-in written for this project: OkGo's HTTP method names (the library is not served by any registry).
package com.lzy.okgo.model;

public enum HttpMethod {
    POST, PUT
}
