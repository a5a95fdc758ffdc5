/*
 * Builds a card that shows how many super-user requests are in the USED state, with a Show button
 * that opens the super-user list. The content is built in init after Spring injects the service,
 * so the count is read once per instance.
 */
package com.welremex.ispe.ui.views.superuser;

import com.github.appreciated.card.Card;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.service.SuperUserService;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own card, so each view gets a new component with a current
 * count.
 */
@Scope("prototype")
@Component
public class WaitingRequestsCounter extends Card {

    @Autowired
    SuperUserService superUserService;
    HorizontalLayout layout = new HorizontalLayout();

    @PostConstruct
    public void init() {
        setSizeFull();
        getComponentAt(0).getElement().getStyle().set("flex-direction", "row"); // lay out the card's inner content in a row
        add(layout);
        layout.setSizeFull();
        layout.setJustifyContentMode(FlexComponent.JustifyContentMode.BETWEEN);
        layout.setMargin(true);
        // The label is not refreshed if requests change after init.
        var count = superUserService.countByStatus(SuperUserRequestState.USED);
        var countLabel = new Label(count + " Super User Requests waiting for approval.");
        layout.add(countLabel);

        Button button = new Button("Show");
        button.getStyle().set("margin-right", "10px");
        button.addClassName("primary-btn");
        button.addClickListener((e) -> navigateToRequests());
        layout.add(button);
        // Letting the label take the spare width pushes the button to the right edge.
        layout.expand(countLabel);
    }

    private void navigateToRequests() {
        getUI().ifPresent(ui -> {
            // The flag is set on the UI before navigating, so the list view can read it with
            // ComponentUtil.getData under the same key.
            ComponentUtil.setData(ui, "su-show-new", true);
            ui.navigate("super-user-list");
        });
    }
}
