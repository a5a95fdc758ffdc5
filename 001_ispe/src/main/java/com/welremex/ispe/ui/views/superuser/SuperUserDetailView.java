/*
 * Shows one super user request read-only and offers actions that depend on the request's state and
 * the viewer's roles. SuperUserRequestGrid stores the request and its state in the UI's data
 * before navigating here. onAttach reads them, fills the fixed form built in the constructor, then
 * appends optional sections and the buttons. Approve goes straight to SuperUserService, while
 * Reject and Clarify open dialogs that get the service and the request. Back returns to the URL
 * that SuperUserListView stores under TOP_LEVEL_URL_PARAM.
 */
package com.welremex.ispe.ui.views.superuser;

import com.github.appreciated.card.Card;
import com.welremex.ispe.db.entity.Person;
import com.welremex.ispe.db.entity.SuperUserComment;
import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.db.entity.enumeration.Role;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.service.PersonService;
import com.welremex.ispe.service.SuperUserService;
import com.welremex.ispe.ui.common.WelremexView;
import com.welremex.ispe.ui.common.LineAwesomeIcon;
import com.welremex.ispe.ui.common.NotificationUtils;
import com.welremex.ispe.ui.views.MainLayout;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.html.H2;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import java.text.SimpleDateFormat;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

@PageTitle("WELREMEX E | Super User Request Detail")
@Route(value = SuperUserDetailView.VIEW_URL_FRAGMENT, layout = MainLayout.class)
public class SuperUserDetailView extends VerticalLayout implements WelremexView {

    public static final String VIEW_NAME = "Super User Request Detail";
    public static final String VIEW_URL_FRAGMENT = "super-user-detail";
    /**
     * Returned by getAllowedRoles, so both supervisors and users may open this view.
     */
    public static final Role[] VIEW_ALLOWED_ROLES = {Role.SUPERVISOR, Role.USER};

    /**
     * UI data key for the URL that Back navigates to; SuperUserListView writes its own fragment
     * here each time it attaches.
     */
    public static final String TOP_LEVEL_URL_PARAM = "top-level-url";

    /**
     * UI data keys written by SuperUserRequestGrid on a double-click and read in onAttach; the
     * values are a SuperUserRequest and a SuperUserRequestState.
     */
    public static final String REQUEST_PARAM_KEY = "su-request-detail";
    public static final String REQUEST_STATUS_KEY = "su-request-status";

    /**
     * The state the request was listed under, taken from UI data rather than from the request; it
     * picks the caption, the extra sections and the buttons.
     */
    private SuperUserRequestState status;
    private SuperUserRequest request;

    @Autowired
    private SuperUserService superUserService;

    @Autowired
    private PersonService personService;

    private final H1 caption = new H1();
    private final VerticalLayout formLayout = new VerticalLayout();

    /**
     * Set in onAttach; initButtons checks its roles.
     */
    private Person currentPerson;

    /**
     * The four form fields are created read-only here and get their values only in onAttach.
     */
    private final TextField person = new TextField("Requester");
    private final TextField ticketReference = new TextField("Reference to ticketsystem");
    private final TextArea reason = new TextArea("Reason");
    private final TextField sapSystem = new TextField("System");

    /**
     * Builds only the parts that do not depend on a request, because the request is read from UI
     * data, which is reached through the UI on attach.
     */
    public SuperUserDetailView() {

        this.setSizeFull();
        this.setAlignItems(Alignment.CENTER);

        add(caption);

        formLayout.setWidth("800px");
        add(formLayout);

        person.setWidthFull();
        person.setReadOnly(true);
        formLayout.add(person);

        ticketReference.setWidthFull();
        ticketReference.setReadOnly(true);
        formLayout.add(ticketReference);

        reason.setWidthFull();
        reason.setReadOnly(true);
        formLayout.add(reason);

        sapSystem.setWidthFull();
        sapSystem.setReadOnly(true);
        formLayout.add(sapSystem);

    }

    @Override
    public void onAttach(AttachEvent attachEvent) {

        currentPerson = personService.getCurrentlyLoggedPerson().get();
        UI ui = getUI().get();

        if (!accessAllowed(currentPerson) || ComponentUtil.getData(ui, REQUEST_PARAM_KEY) == null) {
            // Access is not allowed, or the request is not in UI's data. Redirect to the default page.
            ui.navigate("default-view");
            return;
        }

        // The casts hold because the grid stores exactly these types under these keys.
        request = (SuperUserRequest) ComponentUtil.getData(ui, REQUEST_PARAM_KEY);
        status = (SuperUserRequestState) ComponentUtil.getData(ui, REQUEST_STATUS_KEY);

        person.setValue(request.getPerson().getFullname());
        ticketReference.setValue(request.getTicketReference());
        reason.setValue(request.getReason());
        // With no SAP system the field stays empty instead of failing on the destination lookup.
        if (request.getSapSystem() != null) {
            sapSystem.setValue(request.getSapSystem().getDestination());
        }
        caption.setText(getPanelCaption());

        // Rejection fields are appended to the form, below the System field.
        if (status == SuperUserRequestState.USAGE_REJECTED) {
            addRejectionReferenceAndReason();
        }

        // Every state except NEW gets the SAP log card.
        if (status != SuperUserRequestState.NEW) {
            addUsageReport();
        }

        // Each add appends to this layout, so the call order fixes the page order: caption, form,
        // log card, comments, then buttons.
        addComments();
        initButtons();
    }

    private String getPanelCaption() {

        // Maps each of the five handled states to a caption; any other state throws, which aborts
        // onAttach.
        switch (status) {
            case NEW:
                return "Super User Request Approval";
            case USED:
                return "Super User Usage Approval";
            case NEEDS_CLARIFICATION:
                return "Clarify usage";
            case USAGE_APPROVED:
                return "Super User";
            case USAGE_REJECTED:
                return "Rejected Super User Request";
            default:
                throw new RuntimeException("Unsupported state");
        }

    }

    /**
     * Displays the SAP logs of a Super User request that is no longer new, in a collapsible card.
     */
    private void addUsageReport() {

        Card logsCard = new Card();
        logsCard.getStyle().set("margin-top", "30px");
        logsCard.setWidth("800px");
        logsCard.setAlignItems(Alignment.START);
        logsCard.getStyle().set("padding-top", "0");

        VerticalLayout logsLayout = new VerticalLayout();
        logsCard.add(logsLayout);
        logsLayout.setMargin(false);
        logsLayout.setWidthFull();
        logsLayout.getStyle().set("padding-left", "10px");

        HorizontalLayout header = new HorizontalLayout();
        header.addClassName("padding");
        header.setWidthFull();
        header.setPadding(false);
        header.setMargin(false);
        header.getStyle().set("margin-top", "0");
        header.setAlignItems(Alignment.BASELINE);

        H2 label = new H2("Sap Logs");
        header.add(label);
        logsLayout.add(header);

        // The grid starts hidden and is filled with this request's SAP logs; the button in the
        // header reveals it.
        SapLogGrid logGrid = new SapLogGrid();
        logGrid.setVisible(false);
        logGrid.init(request.getSapLogs());

        Button button = new Button();
        button.setIcon(new LineAwesomeIcon("la la-angle-down"));
        // Toggles the log grid and swaps the arrow: down while hidden, up while shown.
        button.addClickListener(e -> {
            if (logGrid.isVisible()) {
                button.setIcon(new LineAwesomeIcon("la la-angle-down"));
                logGrid.setVisible(false);
            } else {
                button.setIcon(new LineAwesomeIcon("la la-angle-up"));
                logGrid.setVisible(true);
            }
        });
        header.add(button);

        logsLayout.add(logGrid);
        add(logsCard);
    }

    /**
     * Both fields are disabled rather than read-only; Objects.toString turns a null reference or
     * reason into an empty text.
     */
    private void addRejectionReferenceAndReason() {

        TextField rejectionReference = new TextField("Rejection reference number");
        rejectionReference.setWidthFull();
        rejectionReference.setEnabled(false);
        rejectionReference.setValue(Objects.toString(request.getRejectTicketReference(), ""));
        formLayout.add(rejectionReference);

        TextArea rejectionReason = new TextArea("Reason for rejection");
        rejectionReason.setWidthFull();
        rejectionReason.setEnabled(false);
        rejectionReason.setValue(Objects.toString(request.getRejectReason(), ""));
        formLayout.add(rejectionReason);

    }

    private void addComments() {

        // With no comments the whole section, heading included, is left out.
        if (request.getComments().isEmpty()) {
            return;
        }

        VerticalLayout commentsLayout = new VerticalLayout();
        commentsLayout.setWidth("800px");
        commentsLayout.setAlignItems(Alignment.START);
        commentsLayout.add(new H2("Comments"));

        for (SuperUserComment comment : request.getComments()) {
            VerticalLayout layout = new VerticalLayout();
            layout.setPadding(false);
            layout.getStyle().set("padding-left", "10px");

            String name = comment.getPerson().getFullname();
            // Formats the creation time as two-digit day, month, four-digit year, then hours and
            // minutes on a 24-hour clock, joined to the author's full name.
            String date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(comment.getCreated());
            H3 cardTitle = new H3(name + " - " + date);

            layout.add(cardTitle);
            layout.add(new Label(comment.getComment()));

            commentsLayout.add(layout);
        }

        add(commentsLayout);
    }

    /**
     * A supervisor viewing a USED request gets Approve, Reject and Clarify. Otherwise anyone with
     * the USER role gets the user Clarify, including a supervisor who also holds USER. A
     * supervisor without USER viewing any other state sees only Back.
     */
    private void initButtons() {

        HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setSpacing(true);

        if (status == SuperUserRequestState.USED && currentPerson.getRoles().contains(Role.SUPERVISOR)) {

            Button approve = new Button("Approve");
            approve.setClassName("primary-btn");
            approve.addClickListener(e -> onApproveClick());
            buttonsLayout.add(approve);

            Button reject = new Button("Reject");
            reject.addClickListener(e -> onRejectClick());
            buttonsLayout.add(reject);

            Button clarify = new Button("Clarify");
            clarify.addClickListener(e -> supervisorOnClarifyClick());
            buttonsLayout.add(clarify);

        } else if (currentPerson.getRoles().contains(Role.USER)) {

            Button clarify = new Button("Clarify");
            clarify.addClickListener(e -> userOnClarifyClick());
            buttonsLayout.add(clarify);
        }

        Button back = new Button("Back");
        back.addClickListener(e -> onBackClick());
        buttonsLayout.add(back);

        add(buttonsLayout);
    }

    /**
     * After approval the view does not refresh; it leaves for the list view.
     */
    private void onApproveClick() {
        superUserService.approve(request);
        NotificationUtils.showSuccess("Usage approved.");
        getUI().ifPresent(ui -> ui.navigate(SuperUserListView.VIEW_URL_FRAGMENT));
    }

    private void supervisorOnClarifyClick() {
        // The supervisor and user variants differ only in the dialog class; saving the comment is
        // left to the dialog.
        AddCommentDialog addCommentDialog = new SupervisorAddCommentDialog(superUserService, request);
        addCommentDialog.open();
    }

    private void userOnClarifyClick() {
        AddCommentDialog addCommentDialog = new UserAddCommentDialog(superUserService, request);
        addCommentDialog.open();
    }

    private void onRejectClick() {
        RejectUsageDialog rejectUsageDialog = new RejectUsageDialog(superUserService, request);
        rejectUsageDialog.open();
    }

    /**
     * If no top-level URL has been stored in the UI data, Back does nothing.
     */
    private void onBackClick() {
        getUI().ifPresent(ui -> {
            Object topLevelUrl = ComponentUtil.getData(ui, TOP_LEVEL_URL_PARAM);
            if (topLevelUrl != null) ui.navigate((String) topLevelUrl);
        });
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
