/*
 * Stand-alone main that reads a text file, logs it and writes it back out as UTF-8, showing how
 * the platform default charset affects decoding.
 */
package com.norvidor.client.webservices.rest;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OasisStringConverter {
    private static final Log log = LogFactory.getLog(OasisStringConverter.class);
    
    
    public static void main(String[] args) {
        try {
            log.info("Charset : "+Charset.defaultCharset().displayName());
            String filename = "/home/devuser/git10/etrader/etrader-gui/src/test/iso-example.txt";
            // new String(bytes) decodes with the platform default charset logged above, so the
            // file's real encoding is honoured only when the two match.
            String content = new String(Files.readAllBytes(Paths.get(filename)));
            log.info(content);
            String outname = "/home/devuser/git10/etrader/etrader-gui/src/test/text.txt";
            byte[] bytesUTF = content.getBytes(StandardCharsets.UTF_8);
            // Decoding the UTF-8 bytes again with the default charset gives the same text only
            // when the default is UTF-8; this value is only logged.
            String outContents = new String(bytesUTF);
            log.info("Out contents : "+outContents);
            Files.write(Paths.get(outname), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
}
