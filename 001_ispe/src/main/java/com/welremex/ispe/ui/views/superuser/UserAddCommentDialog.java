/*
 * User variant of the comment dialog: once a comment is added, it passes the request and the
 * comment text to clarify.
 */
package com.welremex.ispe.ui.views.superuser;

import com.welremex.ispe.db.entity.SuperUserRequest;
import com.welremex.ispe.service.SuperUserService;

public class UserAddCommentDialog extends AddCommentDialog {

    public UserAddCommentDialog(SuperUserService superUserService, SuperUserRequest request) {
        super(superUserService, request);
    }

    @Override
    protected void onCommentAdded() {
        superUserService.clarify(request, comment.getValue());
        // Returns to the request view's route, and does nothing if no UI is attached.
        getUI().ifPresent(ui -> ui.navigate(SuperUserRequestView.VIEW_URL_FRAGMENT));
    }

}
