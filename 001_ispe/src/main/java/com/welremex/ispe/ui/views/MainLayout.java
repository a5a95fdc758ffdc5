/*
 * Sets up the application shell that routed views such as the settings view render inside: a
 * navbar-first layout with the top bar above and a role-dependent menu in the drawer. The menu is
 * built once in the constructor from the current user's roles. The top bar is filled with the
 * logged-in person only on attach, because the person service is field-injected and is not yet set
 * while the constructor runs.
 */
package com.welremex.ispe.ui.views;

import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.ui.DashboardView;
import com.welremex.ispe.ui.components.WelremexMenu;
import com.welremex.ispe.ui.components.WelremexTopBar;
import com.welremex.ispe.ui.views.settings.SettingsView;
import com.welremex.ispe.ui.views.superuser.SuperUserListView;
import com.welremex.ispe.ui.views.superuser.SuperUserRequestView;
import com.welremex.ispe.util.SecurityUtils;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.router.RouterLayout;
import com.vaadin.flow.server.PWA;
import com.vaadin.flow.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@PWA(name = "Welremex_E", shortName = "Welremex_E", enableInstallPrompt = false)
@Theme(themeFolder = "welremex")
public class MainLayout extends AppLayout implements RouterLayout {

  @Autowired
  private PersonService personService;

  private final WelremexTopBar topBar;

  public MainLayout() {
    // With NAVBAR as the primary section, the top bar spans the full width above the drawer.
    setPrimarySection(Section.NAVBAR);
    addToDrawer(createMenu());

    // Remove border using shadow root styles
    Element styleElement = new Element("style");
    styleElement.setText("#drawer { border: 0; }");
    getElement().attachShadow().appendChild(styleElement);

    topBar = new WelremexTopBar();
    addToNavbar(topBar);
  }

  @Override
  protected void onAttach(AttachEvent attachEvent) {
    // Expects a logged-in person to exist at attach time, since the Optional is unwrapped without
    // a check.
    topBar.setupUser(personService.getCurrentlyLoggedPerson().get());
  }

  private WelremexMenu createMenu() {
    List<WelremexMenu.MenuItem> menuItems = new ArrayList<>();

    // Roles are checked in this order, so a user holding both roles gets the admin entries. Users
    // with neither role get only the request view, under the same Super User title.
    if(SecurityUtils.hasAnyRole(Role.ADMIN)) {
      menuItems.add(new WelremexMenu.MenuItem("Dashboard", "la la-tachometer-alt", DashboardView.class));
      menuItems.add(new WelremexMenu.MenuItem(SettingsView.VIEW_NAME, "la la-cog", SettingsView.class));
      menuItems.add(new WelremexMenu.MenuItem("Super User", "la la-user-secret", SuperUserListView.class));
    }else if(SecurityUtils.hasAnyRole(Role.SUPERVISOR)) {
      menuItems.add(new WelremexMenu.MenuItem("Dashboard", "la la-tachometer-alt", DashboardView.class));
      menuItems.add(new WelremexMenu.MenuItem("Super User", "la la-user-secret", SuperUserListView.class));
    }else {
      menuItems.add(new WelremexMenu.MenuItem("Super User", "la la-user-secret", SuperUserRequestView.class));
    }

    return new WelremexMenu(menuItems);
  }

}
