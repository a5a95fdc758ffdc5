/*
 * Presents a routed page where a user requests super-user credentials for an active system, or
 * reviews their own requests that need clarification. The constructor builds two tabs and an empty
 * content container. On each attach, selectLastTab restores the tab id stored on the UI,
 * changeTabContent rebuilds the container for that tab, and the system combo box is loaded with
 * active systems. Saving checks the three input fields and builds a SuperUserRequest for the
 * logged-in person, which SuperUserService turns into credentials. The credentials are shown in a
 * modal dialog, and closing that dialog clears the form.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SapSystem;
import com.welremex.ispe.db.entity.SuperUserCredentials;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.db.repository.SapSystemRepository;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.service.LicenseService;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.service.SapService;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.welremex.ispe.ui.views.MainLayout;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@PageTitle("WELREMEX E | Super User")
@Route(value = SuperUserRequestView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class SuperUserRequestView extends VerticalLayout implements WelremexView {

    public static final String VIEW_NAME = "Super User";
    public static final String VIEW_URL_FRAGMENT = "super-user-request";
    /**
     * Only USER may open the view, and getAllowedRoles returns this same array.
     */
    public static final Role[] VIEW_ALLOWED_ROLES = { Role.USER };
    /**
     * Key for the selected tab id stored on the UI instance, so coming back to this route in the
     * same UI reopens that tab.
     */
    private static final String LAST_TAB_ID_PARAM = "su-req-last-tab";
    private static final String REQUEST_SU_TAB_ID = "req-su-tab";
    private static final String CLARIFY_TAB_ID = "clarify-tab";
    /**
     * The order must match the order in which the tabs are passed to Tabs, because indexes into
     * this list are used as tab indexes: clarify-tab is at index 1 in both.
     */
    private static final List<String> TAB_IDS = List.of(REQUEST_SU_TAB_ID, CLARIFY_TAB_ID);

    @Autowired
    private SapSystemRepository sapSystemRepository;

    @Autowired
    private SuperUserService superUserService;

    @Autowired
    private PersonService personService;

    /**
     * These three fields are created once per view and added to each newly built form, so values
     * typed into them survive switching tabs and back.
     */
    private final TextField ticketReference = new TextField("Reference to ticketsystem");
    private final TextArea reason = new TextArea("Reason");
    private final ComboBox<SapSystem> sapSystem = new ComboBox<>("System");

    private final Tabs tabs;

    private final VerticalLayout contentContainer = new VerticalLayout();

    public SuperUserRequestView() {
        this.setSizeFull();
        this.setHorizontalComponentAlignment(Alignment.CENTER);
        Tab reqSuTab = new Tab("Request Super User");
        reqSuTab.setId(REQUEST_SU_TAB_ID);

        Tab clarifyTab = new Tab("Clarify Usage");
        clarifyTab.setId(CLARIFY_TAB_ID);

        tabs = new Tabs(reqSuTab, clarifyTab);

        tabs.addClassName("margin-top");

        // Content is rebuilt only when the newly selected tab has a different id from the previous
        // one, and a tab without an id is ignored.
        tabs.addSelectedChangeListener(e -> {
            if (e.getPreviousTab().getId().equals(e.getSelectedTab().getId())) return;
            e.getSelectedTab()
                    .getId()
                    .ifPresent(this::changeTabContent);
        });

        add(tabs);

        contentContainer.setSizeFull();

        add(contentContainer);
    }

    @Override
    public void onAttach(AttachEvent attachEvent) {
        // Runs on every attach, so the tab content is rebuilt each time the view is shown.
        selectLastTab();
        ComponentUtil.setData(getUI().get(), "top-level-url", VIEW_URL_FRAGMENT);
        // Only systems flagged active are offered, and the list is fetched again from the
        // repository on each attach.
        sapSystem.setItems(sapSystemRepository.findAllByActive(true));
    }

    private void changeTabContent(String tabId) {
        // Old content is removed first, so only one tab's content is shown at a time.
        contentContainer.removeAll();
        // A null id shows the request form without storing a last tab or changing the selection.
        if (tabId == null) {
            contentContainer.add(createRequestSuTabContent());
            return;
        }
        // The id is stored before rendering so the next attach reopens this tab; choosing Clarify
        // Usage stores clarify-tab, which selectLastTab later maps to index 1.
        ComponentUtil.setData(getUI().get(), LAST_TAB_ID_PARAM, tabId);
        int tabIndex = TAB_IDS.indexOf(tabId);
        // Keeps the tab strip in step when the call comes from selectLastTab; an unknown id leaves
        // the selection as it is and falls through to the default branch.
        if(tabIndex >= 0) tabs.setSelectedIndex(tabIndex);
        switch (tabId) {
        case CLARIFY_TAB_ID -> {
                // The grid is told which state it displays and then filled with the current user's
                // requests in that state.
                var grid = new SuperUserRequestGrid(SuperUserRequestState.NEEDS_CLARIFICATION);
                grid.init(superUserService.findByStatusAndCurrentUser(SuperUserRequestState.NEEDS_CLARIFICATION));
                contentContainer.add(grid);
            }
        case REQUEST_SU_TAB_ID -> contentContainer.add(createRequestSuTabContent());
        // Any other id shows the request form, the same as the REQUEST_SU_TAB_ID case.
        default -> contentContainer.add(createRequestSuTabContent());
        }
    }

    private void selectLastTab() {
        // Null on the first visit within a UI, which leaves the index at 0, the request tab.
        var lastTabId = (String) ComponentUtil.getData(getUI().get(), LAST_TAB_ID_PARAM);
        int tabIndex = 0;
        if (lastTabId != null) tabIndex = TAB_IDS.indexOf(lastTabId);

        tabs.setSelectedIndex(tabIndex >= 0 ? tabIndex : 0);
        changeTabContent(TAB_IDS.get(tabIndex));
    }

    /**
     * Builds a new layout on every call but reuses the shared field instances, setting their
     * width, placeholder, required flag and error message again each time.
     */
    private VerticalLayout createRequestSuTabContent() {

        VerticalLayout form = new VerticalLayout();
        form.addClassName("margin-top");
        form.setHeightFull();
        form.setWidth("800px");

        // Title
        H1 title = new H1("Request Super User");
        title.setWidthFull();
        form.add(title);

        // ticket reference
        ticketReference.setWidthFull();
        ticketReference.setPlaceholder("Reference to ticket system");
        ticketReference.setRequired(true);
        ticketReference.setErrorMessage("Ticket reference must be filled in!");
        form.add(ticketReference);

        // reason
        reason.setWidthFull();
        reason.setPlaceholder("Please describe the reason why are you requesting a Super User and for which activity you want to use it.");
        reason.setRequired(true);
        reason.setErrorMessage("Reason must be filled in!");
        form.add(reason);

        // sap system
        sapSystem.setItemLabelGenerator(SapSystem::getDestination);
        sapSystem.setWidthFull();
        sapSystem.setRequired(true);
        sapSystem.setErrorMessage("System must be chosen!");
        form.add(sapSystem);

        // Save button
        Button save = new Button("Request Super User");
        save.setClassName("primary-btn");
        save.addClickListener(e -> onSaveClick());
        form.add(save);

        return form;
    }

    private void onSaveClick() {

        // Both text fields are checked first, so their error state is updated even when a missing
        // system ends the save below.
        checkRequiredFieldValidity(ticketReference);
        checkRequiredFieldValidity(reason);
        if (sapSystem.getValue() == null) {
            sapSystem.setInvalid(true);
            return;
        }

        // The invalid flags of the text fields, updated by the checks above, stop the save before
        // any request is built.
        if (ticketReference.isInvalid() || reason.isInvalid() || sapSystem.getValue() == null) return;

        var request = new SuperUserRequest();
        request.setTicketReference(ticketReference.getValue());
        request.setReason(reason.getValue());
        request.setSapSystem(sapSystem.getValue());
        // The request is assigned to the person PersonService reports as currently logged in.
        request.setPerson(personService.getCurrentlyLoggedPerson().get());

        requestSuperUser(request);
    }

    private void requestSuperUser(SuperUserRequest request) {
        try {
            // On success the service returns the credentials to display; either caught exception
            // leaves the form filled, so the user can edit it and try again.
            var credentials = superUserService.requestSuperUser(request);
            Dialog dialog = new SuperUserCredentialsWindow(credentials);
            dialog.open();
            // The listener runs on every change of the dialog's open state; it ignores opening and
            // clears all three fields once the dialog closes.
            dialog.addOpenedChangeListener(e -> {
                if (e.isOpened()) return;
                reason.clear();
                ticketReference.clear();
                sapSystem.clear();
            });
        } catch (LicenseService.LicenseNotValidException e) {
            // A license failure is reported with a fixed message rather than the exception's own
            // text.
            NotificationUtils.showError("Valid license not available.\n The system must have valid license to request super user");
        } catch (SapService.SapUserExistsException e) {
            // Shows the service's own message when the user already exists.
            NotificationUtils.showError(e.getMessage());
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

    /**
     * A modal dialog that cannot be resized and is not closed by a click outside it; the login
     * name and password appear in read-only fields.
     */
    private static class SuperUserCredentialsWindow extends Dialog {
        public SuperUserCredentialsWindow(SuperUserCredentials credentials) {
            // Title
            H1 h1 = new H1("Superuser credentials");
            h1.setWidthFull();
            add(h1);

            setModal(true);
            setResizable(false);
            setCloseOnOutsideClick(false);

            FormLayout form = new FormLayout();
            form.setWidth("500px");
            add(form);

            // username
            TextField username = new TextField("Username");
            username.setReadOnly(true);
            username.setPrefixComponent(new Icon(VaadinIcon.USER));
            username.setValue(credentials.getLoginName());
            username.setWidthFull();
            form.add(username);

            // password
            TextField password = new TextField("Password");
            password.setReadOnly(true);
            password.setPrefixComponent(new Icon(VaadinIcon.KEY));
            password.setValue(credentials.getPassword());
            password.setWidthFull();
            form.add(password);

            // close button
            Button closeBtn = new Button("Close");
            closeBtn.setClassName("primary-btn");
            // Closing changes the dialog's open state, which fires the listener in
            // requestSuperUser that clears the request form.
            closeBtn.addClickListener((e) -> this.close());
            form.add(closeBtn);
        }
    }


}
