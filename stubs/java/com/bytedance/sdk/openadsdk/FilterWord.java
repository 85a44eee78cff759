// Stand-in for the Pangle (TT) ad SDK's FilterWord (a dislike reason): only the members this app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface FilterWord {
    String getName();

    boolean hasSecondOptions();

    List<FilterWord> getOptions();
}
