// Stand-in for the payment service's products file writer (outside service, not rebuilt): writes
// the items as a JSON array and closes the stream.
package com.talvetro.gamecenter.util;

import com.talvetro.gamecenter.resource.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ProductSerializer {
    public static void write(OutputStream out, List<Item> items) throws IOException {
        try {
            JSONArray all = new JSONArray();
            for (Item item : items) {
                all.put(new JSONObject().put("identifier", item.product.identifier).put("id", item.product.id)
                        .put("count", item.itemCount).put("expire_date", item.expireDate).put("my_id", item.myId));
            }
            out.write(all.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            out.close();
        }
    }
}
