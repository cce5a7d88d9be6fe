// Stand-in for ReactivePermissions (runtime permission requests): one permission to ask for,
// with the string explaining why it is needed and whether the app needs it to work.
package com.maxcruz.reactivePermissions.entity;

public class Permission {
    private final String name;
    private final int rationaleResId;
    private final boolean required;

    public Permission(String name, int rationaleResId, boolean required) {
        this.name = name;
        this.rationaleResId = rationaleResId;
        this.required = required;
    }

    public String getName() {
        return name;
    }
}
