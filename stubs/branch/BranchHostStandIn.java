// Stand-in for Branch.io's link host (the API the Branch SDK talks to), which cannot be had here. Written from the app's
// callers: MainActivity.onStart opens a Branch session (Branch.initSession, v1/install or v1/open) and
// InviteActivity.shareInvite asks for a short link (BranchUniversalObject.generateShortUrl, v1/url) that
// InviteBranchCallback shares. The host plugs in as the SDK's own network layer (Branch.setBranchRemoteInterface), so the
// SDK builds its requests and reads the answers itself. It opens a plain session with no referring link, hands out one
// short link per request, and answers every other request with an empty success.
package branch;

import io.branch.referral.network.BranchRemoteInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class BranchHostStandIn extends BranchRemoteInterface {
    public static final String LINK_DOMAIN = "https://dice.app.link/";

    private final AtomicInteger links = new AtomicInteger();

    @Override
    public BranchResponse doRestfulGet(String url) {
        return new BranchResponse("{}", 200);
    }

    @Override
    public BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
        try {
            JSONObject answer = new JSONObject();
            if (url.endsWith("v1/install") || url.endsWith("v1/open")) {
                answer.put("session_id", "standin-session").put("identity_id", "standin-identity")
                        .put("device_fingerprint_id", "standin-device")
                        .put("link", LINK_DOMAIN + "?%24identity_id=standin-identity")
                        .put("data", new JSONObject().put("+clicked_branch_link", false)
                                .put("+is_first_session", url.endsWith("v1/install")).toString());
            } else if (url.endsWith("v1/url")) {
                answer.put("url", LINK_DOMAIN + "link" + links.incrementAndGet());
            }
            return new BranchResponse(answer.toString(), 200);
        } catch (JSONException e) {
            throw new BranchRemoteException(-113);
        }
    }
}
