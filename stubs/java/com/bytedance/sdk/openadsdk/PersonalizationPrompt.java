// Stand-in for the Pangle (TT) ad SDK's PersonalizationPrompt: only the members this app calls.
package com.bytedance.sdk.openadsdk;

public interface PersonalizationPrompt {
    String getName();
}
