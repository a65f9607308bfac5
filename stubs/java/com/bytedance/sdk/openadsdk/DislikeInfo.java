// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served by any registry; no ad is ever served: the reasons a user may give for hiding an ad.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;

    public DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }
}
