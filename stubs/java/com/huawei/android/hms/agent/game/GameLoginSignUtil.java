// Stand-in for the Huawei HMS agent's login sign check, which asks the store's server. Here the
// player's data is signed with the given private key and the signature verified with the given
// public key: rtnCode "0" when they match, "-1" when they don't or a key doesn't parse.
package com.huawei.android.hms.agent.game;

import android.util.Log;

import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class GameLoginSignUtil {

    public static void checkLoginSign(String appId, String cpId, String privateKey, String publicKey,
                                      GameUserData userData, ICheckLoginSignHandler handler) {
        boolean ok;
        String desc;
        try {
            byte[] data = (appId + cpId + userData.getPlayerId()).getBytes(StandardCharsets.UTF_8);
            KeyFactory keys = KeyFactory.getInstance("RSA");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signature.update(data);
            byte[] sign = signature.sign();
            signature.initVerify(keys.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            signature.update(data);
            ok = signature.verify(sign);
            desc = ok ? "sign verified" : "sign mismatch";
        } catch (Exception e) {
            ok = false;
            desc = e.toString();
        }
        Log.i("HMSAgent", "checkLoginSign: " + desc);
        handler.onCheckResult(ok ? "0" : "-1", desc, ok);
    }
}
