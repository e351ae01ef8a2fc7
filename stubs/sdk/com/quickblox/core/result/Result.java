// Stand-in for the QuickBlox SDK's Result: the outcome handed to QBCallbackImpl.onComplete.
package com.quickblox.core.result;

import java.util.ArrayList;
import java.util.List;

public class Result {

    private final List<String> errors;

    /**
     * @param errors the failure messages; empty for a success
     */
    public Result(List<String> errors) {
        this.errors = new ArrayList<>(errors);
    }

    /**
     * @return true when there are no errors
     */
    public boolean isSuccess() {
        return errors.isEmpty();
    }

    /**
     * @return the failure messages; empty for a success
     */
    public List<String> getErrors() {
        return errors;
    }
}
