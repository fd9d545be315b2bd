package cn.aldevia.restful;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Enumerated values of the REST API.
 */
public class XLinkRestfulEnum {

    /** Language of the mails the cloud sends; on the wire as its tag, e.g. "en-us". */
    public enum LocalLang {
        @SerializedName("en-us")
        EN_US
    }

    /** How a device subscription came about; ordinal 0 is unknown. */
    public enum SubscribeSource {
        UNKNOWN
    }

    /** Where a user account comes from; on the wire as its number. */
    @JsonAdapter(UserSourceAdapter.class)
    public enum UserSource {
        OTHER(0),
        ANDROID(1);

        private final int value;

        UserSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class UserSourceAdapter extends TypeAdapter<UserSource> {
        @Override
        public void write(JsonWriter out, UserSource source) throws IOException {
            if (source == null) {
                out.nullValue();
            } else {
                out.value(source.getValue());
            }
        }

        @Override
        public UserSource read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            int value = in.nextInt();
            for (UserSource source : UserSource.values()) {
                if (source.getValue() == value) {
                    return source;
                }
            }
            return UserSource.OTHER;
        }
    }
}
