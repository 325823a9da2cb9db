/*
 * Opens the report dialog for a comment or reply. When the user picks a reason, it sends a report
 * request carrying the comment id, the document id and the chosen reason text. The request's
 * callback shows a success or failure toast based on isSuccess, and a cancellation does nothing.
 */
package unnamed;

import android.content.Context;

public class AccuseHelper {

    public static void showAccuseDialog(Context ctx, boolean isReply, String commentId, String docId) {
        final AccuseDialog accuseDialog = new AccuseDialog(ctx);
        accuseDialog.setListener(new SimpleListDialog.OnPickListener() {
            @Override
            public void onPicked(int which, String option) {
                // A new request object is built for each pick, and its callback reacts only when
                // the result is a ReportCommentRequest.
                ReportCommentRequest reportCommentRequest = new ReportCommentRequest(new RequestCallback() {
                    @Override
                    public void onResponse(RequestResult requestResult) {
                        if (requestResult instanceof ReportCommentRequest) {
                            ReportCommentRequest request = (ReportCommentRequest) requestResult;
                            boolean success = request.isSuccess();
                            ToastUtils.showToast(success ? "举报成功" : "举报失败", success);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // isReply picks the target type: true reports a reply, false reports a comment.
                ReportCommentRequest.ReportTargetType reportType = isReply ? ReportCommentRequest.ReportTargetType.REPLY : ReportCommentRequest.ReportTargetType.COMMENT;
                reportCommentRequest.report(reportType, commentId, docId, option);
                reportCommentRequest.dispatch();
            }
        });
        accuseDialog.show();
    }
}
