/*
 * List adapter that turns ChatMessage objects into chat rows. Each row uses the cell_chat layout,
 * and its child views are cached in a holder kept in the view tag, so recycled rows skip repeated
 * lookups. Rendering happens in two passes. The first pass sets side, background, text colour and
 * send status from isIncoming and the message state code. The second pass, keyed on the type code,
 * shows an info line, a centered notice with an optional action button, or a delivery timestamp.
 * Because rows are recycled, every branch explicitly resets the visibility and click listener of
 * each view it uses.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.backend.ChatMessage;

import com.solmetec.dice.MessageActivity;
import com.solmetec.dice.R;

import java.text.DateFormat;
import java.util.List;

/**
 * A BaseAdapter over a mutable message list. The list is read on every getView call, so changes to
 * it show after notifyDataSetChanged.
 */
public class MessageAdapter3 extends BaseAdapter {

    /**
     * Used for the inflater, string resources and colours in every getView call.
     */
    public Context context;
    /**
     * May be null. getCount then reports zero rows, so getView is never reached with a null list.
     */
    public List<ChatMessage> messages;
    public ActionListener actionListener;
    /**
     * When set, this must be a MessageActivityRef, because type-5 and type-6 rows cast it to read
     * the activity.
     */
    public ResendListener resendListener;
    /**
     * Cached once in the constructor so rows do not look up the string on every bind.
     */
    public String sentLabel;
    public String sendingLabel;

    /**
     * Per-row cache of child views, stored as the row's tag so a recycled row reuses the same
     * lookups.
     */
    private static class ChatViewHolder {
        public TextView textMessage;
        public LinearLayout contentLayout;
        public LinearLayout backgroundLayout;
        public TextView textInfo;
        public TextView textStatus;
        public TextView textCenterMessage;
        public TextView btnAction;
    }

    public interface ActionListener {
    }

    public interface ResendListener {
    }

    /**
     * The context must be non-null, since both status labels are resolved here straight away.
     */
    public MessageAdapter3(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        sentLabel = context.getString(R.string.sent);
        sendingLabel = context.getString(R.string.sending);
    }

    /**
     * Static accessor that returns the adapter's current action listener.
     */
    public static ActionListener getActionListener(MessageAdapter3 adapter) {
        return adapter.actionListener;
    }

    public static ResendListener getResendListener(MessageAdapter3 adapter) {
        return adapter.resendListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, not as an error.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever messages are inserted or removed
        // above a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage chatMessage = messages.get(position);
        ChatViewHolder chatViewHolder;
        final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated without a parent, then its child views are located once and kept
        // in the holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell_chat, null);
            chatViewHolder = new ChatViewHolder();
            chatViewHolder.textMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            // The content container uses the content id from the design support library's
            // resources, not the app's own.
            chatViewHolder.contentLayout = (LinearLayout) convertView.findViewById(android.support.design.R.id.content);
            chatViewHolder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.contentWithBackground);
            chatViewHolder.textInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            chatViewHolder.textStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            chatViewHolder.textCenterMessage = (TextView) convertView.findViewById(R.id.txtCenterMessage);
            chatViewHolder.btnAction = (TextView) convertView.findViewById(R.id.btn);

            convertView.setTag(chatViewHolder);
        } else {
            chatViewHolder = (ChatViewHolder) convertView.getTag();
        }

        // Messages with isIncoming set are placed right-aligned on the shape_outcoming_message
        // background with white text. The else branch places them on the left with the incoming
        // shape and black text.
        if (chatMessage.isIncoming) {
            chatViewHolder.contentLayout.setVisibility(View.VISIBLE);
            chatViewHolder.backgroundLayout.setBackgroundResource(R.drawable.shape_outcoming_message);
            LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) chatViewHolder.backgroundLayout.getLayoutParams();
            backgroundParams.gravity = Gravity.RIGHT;
            chatViewHolder.backgroundLayout.setLayoutParams(backgroundParams);

            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) chatViewHolder.contentLayout.getLayoutParams();
            // Passing 0 removes the opposite alignment rule a recycled row may still carry.
            // Without this, both left and right rules would be active together.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chatViewHolder.contentLayout.setLayoutParams(contentParams);

            // handle failed message
            if (chatMessage.state == 2) {
                chatViewHolder.textStatus.setVisibility(View.GONE);
                // Only failed rows get a click handler on the bubble, built from this adapter and
                // the message.
                chatViewHolder.backgroundLayout.setOnClickListener(new ItemClickListener(this, chatMessage));

                // The message text is fed into the send_failed format. The gray span below assumes
                // the formatted string starts with that text.
                String str = context.getResources().getString(R.string.send_failed, chatMessage.text);
                chatViewHolder.textMessage.setTextColor(context.getResources().getColor(android.R.color.white));
                Spannable sb = new SpannableString(str); // gray out the text after the original message
                // The span runs from the end of the original text to the end of the string.
                // Example: for text "hi" in a 20-character result, characters 2 through 19 turn
                // light gray.
                sb.setSpan(new ForegroundColorSpan(Color.LTGRAY), chatMessage.text.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatViewHolder.textMessage.setText(sb, TextView.BufferType.SPANNABLE);
            } else {
                // Clears any click handler left by a failed message that earlier used this
                // recycled row.
                chatViewHolder.backgroundLayout.setOnClickListener(null);

                // show 'sending' status, or 'sent' for the last chat message
                if (chatMessage.state == 1) {
                    chatViewHolder.textStatus.setText(sendingLabel);
                    chatViewHolder.textStatus.setVisibility(View.VISIBLE);
                } else if (chatMessage.state == 0) {
                    // Example: with 5 messages, only position 4 can show the sent label, and only
                    // if its type is 2. An empty list gives -1, which matches no position.
                    int lastItemIndex = (messages != null ? messages.size() : 0) - 1;
                    if (position == lastItemIndex && chatMessage.type == 2) {
                        chatViewHolder.textStatus.setText(sentLabel);
                        chatViewHolder.textStatus.setVisibility(View.VISIBLE);
                    } else {
                        chatViewHolder.textStatus.setVisibility(View.GONE);
                    }
                } else {
                    // Any state code other than 0, 1 or 2 hides the status line.
                    chatViewHolder.textStatus.setVisibility(View.GONE);
                }

                chatViewHolder.backgroundLayout.setOnClickListener(null);
                chatViewHolder.textMessage.setTextColor(context.getResources().getColor(android.R.color.white));
                chatViewHolder.textMessage.setText(chatMessage.text);
            }
        } else {
            // Rows on this side never show a send status, whatever their state.
            chatViewHolder.textStatus.setVisibility(View.GONE);
            chatViewHolder.contentLayout.setVisibility(View.VISIBLE);
            chatViewHolder.backgroundLayout.setBackgroundResource(R.drawable.shape_incoming_message);
            LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) chatViewHolder.backgroundLayout.getLayoutParams();
            backgroundParams.gravity = Gravity.LEFT;
            chatViewHolder.backgroundLayout.setLayoutParams(backgroundParams);

            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) chatViewHolder.contentLayout.getLayoutParams();
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chatViewHolder.contentLayout.setLayoutParams(contentParams);
            chatViewHolder.textMessage.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            chatViewHolder.textMessage.setText(chatMessage.text);
            chatViewHolder.backgroundLayout.setOnClickListener(null);
        }

        // The type code can override the first pass. Types 3 to 6 hide the bubble that was just
        // made visible.
        switch (chatMessage.type) {
            case 3:
            case 4:
                chatViewHolder.textInfo.setVisibility(View.VISIBLE);
                chatViewHolder.textInfo.setText(chatMessage.text);
                // Info-only rows clear the action button's listener, so a recycled button cannot
                // fire for the wrong message.
                chatViewHolder.contentLayout.setVisibility(View.GONE);
                chatViewHolder.textCenterMessage.setVisibility(View.GONE);
                chatViewHolder.btnAction.setVisibility(View.GONE);
                chatViewHolder.btnAction.setOnClickListener(null);
                break;

            case 5:
            case 6:
                chatViewHolder.textCenterMessage.setVisibility(View.VISIBLE);
                chatViewHolder.textCenterMessage.setText(chatMessage.text);
                chatViewHolder.textInfo.setVisibility(View.GONE);
                chatViewHolder.contentLayout.setVisibility(View.GONE);

                if (resendListener != null) {
                    // The cast fails with a ClassCastException if a resend listener of any other
                    // type is set.
                    MessageActivityRef messageActivityRef = (MessageActivityRef) resendListener;
                    // The button shows only when the conversation exists and its acl is
                    // non-null and false.
                    boolean showButton = MessageActivity.getConversation(messageActivityRef.activity) != null
                            && MessageActivity.getConversation(messageActivityRef.activity).acl != null
                            && !MessageActivity.getConversation(messageActivityRef.activity).acl;
                    if (showButton) {
                        chatViewHolder.btnAction.setVisibility(View.VISIBLE);
                        chatViewHolder.btnAction.setEnabled(true);
                        // The button's handler is built from this adapter when the conversation's
                        // acl is explicitly false.
                        chatViewHolder.btnAction.setOnClickListener(new SubmitClickListener(this));
                    } else {
                        chatViewHolder.btnAction.setVisibility(View.GONE);
                        chatViewHolder.btnAction.setOnClickListener(null);
                    }
                }
                break;
            default:
                chatViewHolder.textCenterMessage.setVisibility(View.GONE);
                chatViewHolder.btnAction.setVisibility(View.GONE);
                chatViewHolder.btnAction.setOnClickListener(null);
                // Regular rows show a timestamp line only for delivered messages, and hide the
                // line otherwise.
                if (chatMessage.delivered) {
                    chatViewHolder.textInfo.setVisibility(View.VISIBLE);

                    // show time delivered string
                    String text = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM, DateFormat.SHORT).format(chatMessage.sentAt);
                    chatViewHolder.textInfo.setText(text);
                } else {
                    chatViewHolder.textInfo.setVisibility(View.GONE);
                }
        }
        return convertView;
    }
}
