/*
 * Lists super user requests of one state and opens the detail view when a row is double-clicked.
 * The constructor fixes the state and the click handling. The caller fills the grid through init,
 * which adds the columns. Rejected requests get two extra rejection columns.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.model.superuser.SuperUserRequestState;
import com.welremex.ispe.ui.common.WelremexGrid;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.grid.Grid;

import java.util.List;

public class SuperUserRequestGrid extends WelremexGrid<SuperUserRequest> {

    /**
     * Fixed at construction; it is handed to the detail view and decides the extra columns.
     */
    private final SuperUserRequestState requestState;

    public SuperUserRequestGrid(SuperUserRequestState requestState) {
        super();
        this.requestState = requestState;
        addClassName("margin-top");
        // Selection is disabled, so the double-click is the only row action.
        setSelectionMode(Grid.SelectionMode.NONE);

        this.addItemClickListener(e -> {
            // Single clicks are ignored; only a click with a count of two opens the detail view.
            if (e.getClickCount() == 2) {
                getUI().ifPresent(ui -> {
                    // Both keys must be set before navigating, because the detail view reads them
                    // on attach and redirects to the default view when the request is missing.
                    ComponentUtil.setData(ui, SuperUserDetailView.REQUEST_PARAM_KEY, e.getItem());
                    ComponentUtil.setData(ui, SuperUserDetailView.REQUEST_STATUS_KEY, requestState);

                    ui.navigate(SuperUserDetailView.VIEW_URL_FRAGMENT);
                });
            }
        });
    }

    @Override
    public void init(List<SuperUserRequest> list) {

        super.init(list);

        addColumn(SuperUserRequest::getPerson).setHeader("Person");
        addColumn(SuperUserRequest::getSapSystem).setHeader("SAP system");
        addColumn(SuperUserRequest::getReason).setHeader("Reason");
        addColumn(SuperUserRequest::getTicketReference).setHeader("Ticket reference");

        // Only the rejected-state grid shows the reject reference and reason.
        if (requestState == SuperUserRequestState.USAGE_REJECTED) {
            addColumn(SuperUserRequest::getRejectTicketReference).setHeader("Reject ticket reference");
            addColumn(SuperUserRequest::getRejectReason).setHeader("Reject reason");
        }
    }

}
