/*
 * Callable whose call() runs the subclass's execute(); because execute returns Void, call() always
 * yields null, and any result travels through setResult and getResult.
 */
package com.evverex.voting.Core;

import java.util.concurrent.Callable;

public abstract class ResultTask<T> implements Callable {

    private T result;

    @Override
    public Object call() throws Exception {
        return execute();
    }

    void setResult(T result) {
        this.result = result;
    }

    protected T getResult() {
        return result;
    }

    public abstract Void execute();

}
