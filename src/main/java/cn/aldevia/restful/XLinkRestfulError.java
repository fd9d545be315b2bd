package cn.aldevia.restful;

/**
 * The error body of the REST API, {"error":{"code":n,"msg":"..."}}: {@link ErrorWrapper} is its
 * outer object and {@link ErrorWrapper.Error} the inner one, an exception carrying the code.
 */
public class XLinkRestfulError {

    public static class ErrorWrapper {
        public Error error;

        public static class Error extends Exception {
            public int code;
            public String msg;

            public Error(int code, String msg) {
                super(msg);
                this.code = code;
                this.msg = msg;
            }
        }
    }
}
