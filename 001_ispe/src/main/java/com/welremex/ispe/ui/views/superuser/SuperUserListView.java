package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.views.MainLayout;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

@PageTitle("WELREMEX E | Super User")
@Route(value = SuperUserListView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class SuperUserListView extends VerticalLayout implements WelremexView {

    public static final String VIEW_NAME = "Super User";
    public static final String VIEW_URL_FRAGMENT = "super-user-list";
    public static final Role[] VIEW_ALLOWED_ROLES = {Role.SUPERVISOR};

    /**
     * UI data key. When true, the Filter Tab is shown on attach.
     */
    public static final String SUPER_USER_SHOW_FILTER = "su-show-filter";
    /**
     * UI data key. When true, the Tab with new SU usages is shown on attach.
     */
    public static final String SUPER_USER_SHOW_NEW = "su-show-new";

    // View-specific constants
    private static final String LAST_TAB_ID_PARAM = "su-list-view-last-tab";
    private static final String USAGES_TO_APPROVE_TAB_ID = "usages-to-approve-tab";
    private static final String APPROVED_SU_USAGES_TAB_ID = "approved-su-usages-tab";
    private static final String REJECTED_SU_USAGES_TAB_ID = "rejected-su-usages-tab";
    private static final String CUSTOM_FILTER_TAB_ID = "custom-filter-tab";

    /**
     * Order must match the Tabs constructor, because list positions are used as tab indexes.
     */
    private static final List<String> TAB_IDS = List.of(
            USAGES_TO_APPROVE_TAB_ID,
            APPROVED_SU_USAGES_TAB_ID,
            REJECTED_SU_USAGES_TAB_ID,
            CUSTOM_FILTER_TAB_ID);

    @Autowired
    private SuperUserService superUserService;

    @Autowired
    SuperUserCustomFilterTab superUserCustomFilterTabContent;

    private Tabs tabs;
    private final VerticalLayout contentContainer = new VerticalLayout();

    @PostConstruct
    private void init() {

        this.setSizeFull();
        this.setHorizontalComponentAlignment(Alignment.CENTER);

        // Build tabs
        Tab usageToApproveTab = new Tab("New SU Usages");
        usageToApproveTab.setId(USAGES_TO_APPROVE_TAB_ID);

        Tab approvedUsageTab = new Tab("Approved SU Usages");
        approvedUsageTab.setId(APPROVED_SU_USAGES_TAB_ID);

        Tab rejectedUsageTab = new Tab("Rejected SU Usages");
        rejectedUsageTab.setId(REJECTED_SU_USAGES_TAB_ID);

        Tab customFilterTab = new Tab("Custom Filter");
        customFilterTab.setId(CUSTOM_FILTER_TAB_ID);

        tabs = new Tabs(usageToApproveTab, approvedUsageTab, rejectedUsageTab, customFilterTab);
        tabs.addClassName("margin-top");

        tabs.addSelectedChangeListener(e -> {
            // Skips rebuilding when the newly selected tab has the same id.
            if (e.getPreviousTab().getId().equals(e.getSelectedTab().getId())) {
                return;
            }
            // A tab without an id changes no content.
            e.getSelectedTab().getId().ifPresent(this::changeTabContent);
        });

        add(tabs);

        // Configure and add content container
        contentContainer.setSizeFull();
        add(contentContainer);
    }

    private SuperUserRequestGrid createGrid(SuperUserRequestState status) {
        SuperUserRequestGrid grid = new SuperUserRequestGrid(status);
        grid.init(superUserService.findByStatus(status));
        return grid;
    }

    @Override
    public void onAttach(AttachEvent attachEvent) {

        UI ui = getUI().get();

        // Store top-level url to be used later
        ComponentUtil.setData(ui, SuperUserDetailView.TOP_LEVEL_URL_PARAM, SuperUserListView.VIEW_URL_FRAGMENT);

        // Flag used to determine if a new tab was selected and it's content already created.
        boolean tabChanged = false;

        // If SUPER_USER_SHOW_FILTER is set, show Filter Tab with saved filter.
        Object suShowFilter = ComponentUtil.getData(ui, SUPER_USER_SHOW_FILTER);
        // The filter flag wins over the new-usages flag. Each flag is reset after use, so it
        // applies to one attach only.
        if (suShowFilter != null && (Boolean) suShowFilter) {
            // Index 3 represents Filter Tab.
            tabs.setSelectedIndex(3);
            // setSelectedIndex fires the listener only when the selection changes, so this call
            // builds content even if tab 3 was already selected.
            changeTabContent(CUSTOM_FILTER_TAB_ID);
            tabChanged = true;
            ComponentUtil.setData(ui, SUPER_USER_SHOW_FILTER, false);
        } else {
            // SUPER_USER_SHOW_FILTER is not set. Check for SUPER_USER_SHOW_NEW.
            Object suShowNew = ComponentUtil.getData(ui, SUPER_USER_SHOW_NEW);
            if (suShowNew != null && (Boolean) suShowNew) {
                // Index 0 represents Usages to Approve Tab.
                tabs.setSelectedIndex(0);
                changeTabContent(USAGES_TO_APPROVE_TAB_ID);
                tabChanged = true;
                ComponentUtil.setData(ui, SUPER_USER_SHOW_NEW, false);
            }
        }

        if (!tabChanged) {
            // If new Tab was not selected, select last tab.
            selectLastTab();
        }
    }

    private void changeTabContent(String tabId) {

        // Clearing first leaves exactly one content component per call.
        contentContainer.removeAll();

        // A null id shows the used-requests grid without recording a last tab.
        if (tabId == null)  {
            contentContainer.add(createGrid(SuperUserRequestState.USED));
            return;
        }

        // Needs the view to be attached; it is reached from the tab listener and onAttach.
        ComponentUtil.setData(getUI().get(), LAST_TAB_ID_PARAM, tabId);
        // -1 for an id not in TAB_IDS; the selection is then left as is.
        int tabIndex = TAB_IDS.indexOf(tabId);

        // If changing tab on demand, you also need to select it!
        if (tabIndex >= 0 && tabs.getSelectedIndex() != tabIndex) {
            tabs.setSelectedIndex(tabIndex);
        }

        switch (tabId) {
            case APPROVED_SU_USAGES_TAB_ID:
                contentContainer.add(createGrid(SuperUserRequestState.USAGE_APPROVED));
                break;
            case REJECTED_SU_USAGES_TAB_ID:
                contentContainer.add(createGrid(SuperUserRequestState.USAGE_REJECTED));
                break;
            case CUSTOM_FILTER_TAB_ID:
                // The same injected filter component is reused on every visit; loadTabState
                // restores its saved state.
                contentContainer.add(superUserCustomFilterTabContent);
                superUserCustomFilterTabContent.loadTabState();
                break;
            // "usages-to-approve-tab" and any unknown tabId show the grid of used requests
            case USAGES_TO_APPROVE_TAB_ID:
            default:
                contentContainer.add(createGrid(SuperUserRequestState.USED));
                break;
        }

    }

    /** Selects the last selected tab, stored in UI's data. If none is stored, the first tab is selected.
     */
    private void selectLastTab() {

        // The value is set only by changeTabContent.
        String lastTabId = (String) ComponentUtil.getData(getUI().get(), LAST_TAB_ID_PARAM);
        int tabIndex = 0;

        if (lastTabId != null) {
            tabIndex = TAB_IDS.indexOf(lastTabId);
        }

        tabs.setSelectedIndex(tabIndex >= 0 ? tabIndex : 0);
        changeTabContent(TAB_IDS.get(tabIndex));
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
