// Part of the front-server stand-in: the push and banknote-serial area's merchants (push-seed.json).
package standin.front;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Adds push-seed.json's merchants (a rural cash-withdrawal merchant) to the stand-in's merchants. */
public class PushHandlers {

    static void register(FrontServer s) throws Exception {
        JsonObject seed = JsonParser.parseString(FrontServer.read("push-seed.json")).getAsJsonObject();
        for (JsonElement m : seed.getAsJsonArray("merchants")) {
            s.merchants.add(m.getAsJsonObject());
        }
    }
}
