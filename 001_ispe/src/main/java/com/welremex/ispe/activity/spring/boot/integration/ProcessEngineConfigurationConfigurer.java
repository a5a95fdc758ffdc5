package com.welremex.ispe.activity.spring.boot.integration;

import org.activiti.spring.SpringProcessEngineConfiguration;

public interface ProcessEngineConfigurationConfigurer {

    /**
     * Customises the given {@link SpringProcessEngineConfiguration}.
     *
     * @param processEngineConfiguration the instance to configure
     */
    void configure(SpringProcessEngineConfiguration processEngineConfiguration);

}
