package com.welremex.ispe.model.superuser;

import java.util.Arrays;
import java.util.stream.Stream;

public enum SuperUserRequestState {
    NEW("newTask", "New"),
    USED("usedTask", "Used"),
    NEEDS_CLARIFICATION("needsClarificationTask", "Needs clarification"),
    USAGE_APPROVED(null, "Usage approved"),
    USAGE_REJECTED(null, "Usage rejected");

    private final String activitiTaskKey;
    private final String caption;

    SuperUserRequestState(String activitiTaskKey, String caption) {
        this.activitiTaskKey = activitiTaskKey;
        this.caption = caption;
    }

    public String getActivitiTaskKey() {
        return activitiTaskKey;
    }

    public String getCaption() {
        return caption;
    }

    public static Stream<SuperUserRequestState> stream() {
        return Arrays.stream(values());
    }

    public static SuperUserRequestState getForTaskKey(String taskKey) {
        return stream()
                .filter(s -> taskKey.equals(s.activitiTaskKey))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No state for task " + taskKey));
    }
}
