// Stand-in for the QuickBlox SDK's BaseServiceException: declared by BaseService.getToken.
package com.quickblox.core.exception;

public class BaseServiceException extends Exception {

    /**
     * @param message what went wrong
     */
    public BaseServiceException(String message) {
        super(message);
    }
}
