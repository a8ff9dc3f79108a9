// Stand-in for the service's codec of an item's params (outside service, not rebuilt). Its form is
// this stand-in's own: the text's UTF-8 bytes XOR the key's, in Base64. decode gives "" for a text
// not in that form.
package com.talvetro.lib.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ParamCodec {
    private final byte[] key;

    public ParamCodec(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public String encode(String text) {
        return Base64.encodeToString(mix(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decode(String text) {
        try {
            return new String(mix(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private byte[] mix(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return data;
    }
}
