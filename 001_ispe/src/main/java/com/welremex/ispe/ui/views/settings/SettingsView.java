/*
 * Shows admin settings as a row of tabs above one content area, swapping in the injected component
 * for whichever tab is chosen. The tabs are built in the post-construct init, after field
 * injection. The selection listener records each newly chosen tab id on the UI, so re-attaching
 * the view on the same UI restores the last tab through onAttach. Both paths end in
 * changeTabContent, which maps a tab id to its content and keeps the tab bar's selection in step.
 */
package com.welremex.ispe.ui.views.settings;

import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.views.MainLayout;
import com.welremex.ispe.ui.views.settings.license.LicenseTab;
import com.welremex.ispe.ui.views.settings.mail.MailSettingsTab;
import com.welremex.ispe.ui.views.settings.sapsystem.SapSystemManagementTab;
import com.welremex.ispe.ui.views.settings.superuser.PasswordSettingsTab;
import com.welremex.ispe.ui.views.settings.usermanagement.UserManagementTab;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

@PageTitle("WELREMEX E | Settings")
@Route(value = SettingsView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class SettingsView extends VerticalLayout implements WelremexView {
  public static final String VIEW_NAME = "Settings";
  public static final String VIEW_URL_FRAGMENT = "settings";
  public static final Role[] VIEW_ALLOWED_ROLES = new Role[] {Role.ADMIN};

  private static final String LAST_TAB_ID_PARAM = "settings-last-tab";

  public static final String USERS_TAB_ID = "users-tab";
  public static final String SAP_SYSTEM_MNG_TAB_ID = "sap-system-mng-tab";
  public static final String LICENSE_TAB_ID = "license-tab";
  public static final String EMAIL_SETTINGS_TAB_ID = "email-settings-tab";
  public static final String SU_SETTINGS_TAB_ID = "su-settings-tab";

  /**
   * The order must match the order in which the tabs are passed to the Tabs constructor, since an
   * id's position here is used as the tab index.
   */
  private static final List<String> TAB_IDS =
      List.of(USERS_TAB_ID, SAP_SYSTEM_MNG_TAB_ID, LICENSE_TAB_ID, EMAIL_SETTINGS_TAB_ID,
          SU_SETTINGS_TAB_ID);

  @Autowired
  private UserManagementTab userManagementTabContent;
  @Autowired
  private SapSystemManagementTab sapSystemManagementTabContent;
  @Autowired
  private LicenseTab licenseTabContent;
  @Autowired
  private MailSettingsTab emailSettingsTabContent;
  @Autowired
  private PasswordSettingsTab superUserSettingsTabContent;

  private Tabs tabs;
  private final VerticalLayout contentContainer = new VerticalLayout();

  @PostConstruct
  public void init() {
    this.setSizeFull();
    this.setHorizontalComponentAlignment(Alignment.CENTER);

    contentContainer.setSizeFull();

    Tab userMngTab = new Tab("Users");
    userMngTab.setId(USERS_TAB_ID);

    Tab sapSystemManagementTab = new Tab("SAP Systems");
    sapSystemManagementTab.setId(SAP_SYSTEM_MNG_TAB_ID);

    Tab licenseTab = new Tab("License");
    licenseTab.setId(LICENSE_TAB_ID);

    Tab emailSettingsTab = new Tab("Email Server");
    emailSettingsTab.setId(EMAIL_SETTINGS_TAB_ID);

    Tab superUserSettingsTab = new Tab("Password Strength");
    superUserSettingsTab.setId(SU_SETTINGS_TAB_ID);

    tabs = new Tabs(userMngTab, sapSystemManagementTab, licenseTab, emailSettingsTab, superUserSettingsTab);
    tabs.addClassName("margin-top");
    tabs.addSelectedChangeListener(e -> {
      // Ids are Optional values, so this compares them as Optionals, and reselecting the same tab
      // does nothing.
      if (e.getPreviousTab().getId().equals(e.getSelectedTab().getId())) {
        return;
      }
      e.getSelectedTab().getId().ifPresent(tabId -> {
        changeTabContent(tabId);
        // The id is stored on the UI instance rather than on the view, so the choice outlives this
        // view while the same UI stays open.
        ComponentUtil.setData(getUI().get(), LAST_TAB_ID_PARAM, tabId);
      });
    });

    add(tabs);
    add(contentContainer);
  }

  @Override
  protected void onAttach(AttachEvent attachEvent) {
    // Nothing is stored on the first visit, so the value is null and the users tab is shown.
    Object lastTabId = ComponentUtil.getData(getUI().get(), LAST_TAB_ID_PARAM);
    changeTabContent((String) lastTabId);
  }

  private void changeTabContent(String tabId) {
    contentContainer.removeAll();
    // Null means no tab was remembered, and the tab bar keeps its default first selection, which
    // is the users tab.
    if (tabId == null) {
      contentContainer.add(userManagementTabContent);
      return;
    }

    // For example, the license id sits at position 2, so the third tab is selected. If that
    // changes the selection, the listener fires and calls this method again with the same id
    // before the switch below runs.
    int tabIndex = TAB_IDS.indexOf(tabId);
    if (tabIndex >= 0) {
      tabs.setSelectedIndex(tabIndex);
    }

    switch (tabId) {
      case USERS_TAB_ID:
        contentContainer.add(userManagementTabContent);
        break;
      case SAP_SYSTEM_MNG_TAB_ID:
        contentContainer.add(sapSystemManagementTabContent);
        break;
      case LICENSE_TAB_ID:
        contentContainer.add(licenseTabContent);
        break;
      case EMAIL_SETTINGS_TAB_ID:
        contentContainer.add(emailSettingsTabContent);
        break;
      case SU_SETTINGS_TAB_ID:
        contentContainer.add(superUserSettingsTabContent);
        break;
      // Unknown ids fall back to the users content without changing the tab selection.
      default:
        contentContainer.add(userManagementTabContent);
    }
  }

  @Override
  public String getViewName() {
    return VIEW_NAME;
  }

  @Override
  public String getURLFragment() {
    return VIEW_URL_FRAGMENT;
  }

  @Override
  public Role[] getAllowedRoles() {
    return VIEW_ALLOWED_ROLES;
  }
}
