/*
 * Builds the navigation drawer's menu as a full-size section holding a nav element, whose
 * unordered list has one entry per given item. Each entry is a fixed-height list item wrapping a
 * router link to a view class, with the icon stacked above a centered title.
 */
package com.welremex.ispe.ui.components;

import com.welremex.ispe.ui.common.LineAwesomeIcon;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.ListItem;
import com.vaadin.flow.component.html.Nav;
import com.vaadin.flow.component.html.Section;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.html.UnorderedList;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.RouterLink;

import java.util.List;

public class WelremexMenu extends Section {

  public WelremexMenu(List<MenuItem> items) {
    this.addClassName("nav-drawer");
    setSizeFull();

    UnorderedList menuItemList = new UnorderedList();

    // Entries appear in the order of the given list, and an empty list yields an empty nav.
    for (MenuItem menuItem : items) {
      menuItemList.add(menuItem);
    }

    Nav nav = new Nav();
    nav.add(menuItemList);
    add(nav);
  }


  public static class MenuItem extends ListItem {
    public MenuItem(String menuTitle, String iconClass, Class<? extends Component> view) {
      setHeight("150px");
      RouterLink link = new RouterLink();
      link.addClassName("menu-item");
      link.setRoute(view);

      VerticalLayout layout = new VerticalLayout();
      layout.setSizeFull();
      layout.setAlignItems(FlexComponent.Alignment.CENTER);

      Span text = new Span(menuTitle);
      text.addClassName("menu-item-title");

      LineAwesomeIcon icon = new LineAwesomeIcon(iconClass);
      icon.addClassNames("menu-item-icon", "la-6x");

      // The icon is added before the text, so it renders above the title in the vertical layout.
      layout.add(icon);
      layout.add(text);
      link.add(layout);
      add(link);
    }
  }

}
