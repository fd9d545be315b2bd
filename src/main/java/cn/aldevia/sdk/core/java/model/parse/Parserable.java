/*
 * Contract for models that decode from a ByteBuffer, report their lengths, encode back into a
 * buffer and build a T.
 */
package cn.aldevia.sdk.core.java.model.parse;

import java.nio.ByteBuffer;
import java.util.Collection;

public interface Parserable<T> {

    int getLeastLength();

    void getSubParserables(Collection<Parserable> modelList);

    void parseModel(ByteBuffer buffer) throws Exception;

    int getPacketLength();

    void toByte(ByteBuffer byteBuffer) throws Exception;

    T build();
}
