/*
 * A list of template topics, together with the last-updated time inherited from UpdatesResult.
 */
package com.belvalor.xiangla.api.beans;

import java.util.List;

public class TemplateTopics extends UpdatesResult {
    private List<TemplateTopic> templateTopics;

    public List<TemplateTopic> getTemplateTopics() {
        return templateTopics;
    }

    public void setTemplateTopics(List<TemplateTopic> templateTopics) {
        this.templateTopics = templateTopics;
    }

}
