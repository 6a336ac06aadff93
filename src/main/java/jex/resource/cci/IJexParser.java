/*
 * Declares a two-way converter between JexData objects and raw bytes, driven by the parser
 * configuration held through its setter and getter.
 */
package jex.resource.cci;

import java.io.IOException;

import jex.data.JexData;
import jex.data.JexDataList;

public interface IJexParser {
    void setJexPaserConfig(JexParserConfig config);

    JexParserConfig getJexParserConfig();

    byte[] makeBytes(JexData put) throws IOException;

    JexData makeJexData(String targetName, byte[] fromData) throws IOException;

    /**
     * Fills an existing JexData instead of creating one by target name.
     */
    void makeJexData(JexData out, byte[] fromData) throws IOException;

    void makeJexDataList(JexDataList out, Class<?> outClazz, byte[] fromData) throws IOException;
}
