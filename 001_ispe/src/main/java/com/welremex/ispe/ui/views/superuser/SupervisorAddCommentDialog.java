/*
 * Supervisor variant of the comment dialog: once a comment is added, it passes the request and the
 * comment text to askForClarification.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.service.SuperUserService;

public class SupervisorAddCommentDialog extends AddCommentDialog {

    public SupervisorAddCommentDialog(SuperUserService superUserService, SuperUserRequest request) {
        super(superUserService, request);
    }

    @Override
    protected void onCommentAdded() {
        superUserService.askForClarification(request, comment.getValue());
        // Navigation is skipped when the dialog is not attached to a UI.
        getUI().ifPresent(ui -> ui.navigate("super-user-list"));
    }

}
