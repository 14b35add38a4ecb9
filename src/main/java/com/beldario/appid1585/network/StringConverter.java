/*
 * Implements Retrofit's Converter for plain-text bodies. Both fromBody variants read the whole
 * stream into a String and ignore the requested type, and toBody sends any object's toString as a
 * TypedString.
 */
package com.beldario.appid1585.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Retrofit converter that hands the response body over as plain text, decoded with the charset of
 * its content type (UTF-8 when none is given).
 */
public class StringConverter implements Converter {

    public String fromBody(TypedInput body) throws ConversionException {
        String charset = "UTF-8";
        if (body.mimeType() != null) {
            // parseCharset keeps the UTF-8 default when the mime type names no charset:
            // "text/plain" gives UTF-8, "text/html; charset=windows-1251" gives windows-1251.
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        InputStream in = null;
        try {
            in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString(charset);
        } catch (IOException e) {
            // A read failure becomes Retrofit's ConversionException, and the finally block still
            // closes the stream.
            throw new ConversionException(e);
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored so that it cannot replace the returned text or
                    // the conversion error.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        return fromBody(body);
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(object.toString());
    }
}
