/*
 * Stand-in for the "card" Vaadin add-on, which no registry here serves.
 * It holds only what ISPE calls: a layout drawn as a card whose first child is
 * its inner content, and add(...) puts components into that content.
 */
package com.github.appreciated.card;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

public class Card extends VerticalLayout {

    private final VerticalLayout content = new VerticalLayout();

    public Card() {
        setPadding(false);
        getStyle().set("border-radius", "4px");
        getStyle().set("box-shadow", "0 2px 6px rgba(0, 0, 0, 0.25)");
        content.setPadding(false);
        content.setSizeFull();
        super.add(content);
    }

    @Override
    public void add(Component... components) {
        content.add(components);
    }
}
