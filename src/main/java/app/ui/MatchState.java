/*
 * Matching states; RtcPreviewHandler opens the preview only while IDLE.
 */
package app.ui;

public enum MatchState {
    IDLE,
    SEARCHING,
    TALKING
}
