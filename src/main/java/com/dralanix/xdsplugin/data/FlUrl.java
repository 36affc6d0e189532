/*
 * Thin facade over a single HttpTool built with the caller's RspResult, which later receives
 * either a SuccessBean or a FailureBean. Every send and cancel call is forwarded to that same
 * instance.
 */
package com.dralanix.xdsplugin.data;

import com.dralanix.xdsplugin.net.HttpTool;

public class FlUrl{

    private final HttpTool httpTool;

    public FlUrl(RspResult rspResult) {
        httpTool = new HttpTool(rspResult);
    }




    public boolean postAsyncOrJson(ReqBean reqBean) {
        return httpTool.postAsyncOrJson(reqBean);
    }

    public boolean _getAsyncOrJson(ReqBean reqBean) {
        return httpTool.getAsyncOrJson(reqBean);
    }

    public interface RspResult {
        void error(FailureBean failureBean);

        void response(SuccessBean rspBean);

    }


    public void cancel(){
        httpTool.cancel();
    }
    public void cancel(PathEnum pe){
        httpTool.cancel(pe);
    }
}
