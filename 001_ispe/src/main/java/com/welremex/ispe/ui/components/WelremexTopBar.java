/*
 * Builds a 65px-high page header holding one full-size horizontal row: a logo that navigates to
 * the root route when clicked, then, once setupUser runs, a button labelled with the person's full
 * name. The logo is added in the constructor, so any user button lands after it.
 */
package com.welremex.ispe.ui.components;

import com.welremex.ispe.db.entity.Person;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Header;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import org.springframework.security.core.context.SecurityContextHolder;

public class WelremexTopBar extends Header {

  private final HorizontalLayout titleLayout = new HorizontalLayout();

  public WelremexTopBar() {
    setClassName("topbar");
    setHeight("65px");
    setWidthFull();
    setupTitle();
    titleLayout.setSizeFull();
    add(titleLayout);
  }

  private void setupTitle() {
    Image logo = new Image("images/top-left-logo.png", "top-left-logo");
    logo.setHeight("35px");
    logo.addClassName("topbar-logo");
    logo.addClickListener(click -> getUI().get().navigate("/"));

    titleLayout.add(logo);
  }

  /**
   * Each call appends another button; person must be non-null because its full name is read at
   * once.
   */
  public void setupUser(Person person) {
    // Clicking the user's name logs them out
    Button logoutBtn = new Button(person.getFullname(), new Icon(VaadinIcon.SIGN_OUT));

    logoutBtn.addClassName("topbar-user-mng");
    logoutBtn.addClickListener(click -> {
      // Closes the Vaadin session and clears the Spring Security context for the current thread,
      // then sends the browser to the relative "logout" location.
      getUI().ifPresent(ui -> {
        ui.getSession().close();
        SecurityContextHolder.clearContext();
        ui.getPage().setLocation("logout");
      });
    });

    titleLayout.add(logoutBtn);
  }

}
