/*
 * Completes a call message once the server answers: it stamps the returned send time on the
 * message, stores the message, and updates the conversation summary when the call is the newer
 * event.
 */
package app.ui;

import com.solmetec.dice.Logger;
import com.solmetec.dice.MessageActivity;

import app.backend.ChatMessage;

import java.util.Date;

public class MessageCallListener implements Callback {
    public final MessageActivity activity;
    public final ChatMessage callData;
    public final int callType;

    public MessageCallListener(MessageActivity activity, ChatMessage callData, int callType) {
        this.activity = activity;
        this.callData = callData;
        this.callType = callType;
    }

    @Override
    public void onSuccess(Object data) {
        Result result = (Result) data;
        // The result's data is read as a Long millisecond timestamp; a null value ends handling
        // with nothing stored.
        Long sentAt = (Long) result.data;
        if (sentAt == null) {
            return;
        }

        this.callData.sentAt = new Date(sentAt);
        this.activity.storeMessage(this.callData);
        // The conversation takes the call's text and time only while its updatedAt is earlier
        // than sentAt.
        if (MessageActivity.getConversation(this.activity).updatedAt.getTime() < sentAt) {
            // The call type passed in at construction goes to the conversation with the message
            // text and its new send time.
            MessageActivity.getConversation(this.activity).update(MessageActivity.getGroupSid(this.activity), this.callType, this.callData.text, this.callData.sentAt);
        }
    }

    @Override
    public void onError(String error) {
        // A failure is only logged; the message is neither stored nor retried here.
        Logger.d("MessageActivity", "sendCall failed");
    }
}
