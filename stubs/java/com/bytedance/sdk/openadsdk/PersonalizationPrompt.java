// Stand-in for the Pangle (TT) ad SDK's PersonalizationPrompt: only the members this app calls.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
