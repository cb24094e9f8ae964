/*
 * Builds a multipart/form-data body from the parts added through addPart before the request is
 * sent. Each part is written between the boundary lines, and a closing boundary ends the body.
 * Response parsing is the same as in GsonRequest.
 */
package edu.gallavan.passport.volley.toolbox;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultipartRequest<T> extends GsonRequest<T>
{

    private final String boundary;

    private List<Part> parts = new ArrayList<Part>();


    public MultipartRequest(final int method, final String url, final Class<T> clazz,
                            final Response.Listener<T> listener, final Response.ErrorListener errorListener)
    {
        super(method, url, clazz, listener, errorListener);
        // Made from the current time; the part content is not checked for this string.
        boundary = "passport-boundary-" + System.currentTimeMillis();
    }

    @Override
    public byte[] getBody()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try
        {
            // For the text part ("a", "b") this writes "--boundary", then Content-Disposition:
            // form-data; name="a", then Content-Type: text/plain, a blank line, "b", and CRLF.
            for (Part part : parts)
            {
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + part.getName() + "\"");
                if (part.getFileName() != null)
                {
                    // Added only for parts built with a file name.
                    dos.writeBytes("; filename = \"" + part.getFileName() + "\"");
                }
                dos.writeBytes("\r\n" + "Content-Type: " + part.getType() + "\r\n"
                        + "\r\n");
                // Content is written as raw bytes with no encoding.
                dos.write(part.getContent());
                dos.writeBytes("\r\n");
            }
            // The closing delimiter ends with "--"; with no parts the body is only this line.
            dos.writeBytes("--" + boundary + "--" + "\r\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A write failure sends a null body.
            return null;
        }

        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType()
    {
        // Must carry the same boundary that getBody writes.
        return "multipart/form-data;boundary=" + boundary;
    }

    public void addPart(Part part)
    {
        parts.add(part);
    }

    public static class Part
    {
        private final String name;

        private final String fileName;

        private final String type;

        private byte[] content;

        public Part(String name, String fileName, byte[] content, String type)
        {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public Part(final String name, final String value)
        {
            this.name = name;
            this.fileName = null;
            this.type = "text/plain";
            // Uses the platform default charset, as String.getBytes() with no argument does.
            this.content = value.getBytes();
        }

        public String getName()
        {
            return name;
        }

        public String getFileName()
        {
            return fileName;
        }

        public byte[] getContent()
        {
            return content;
        }

        public String getType()
        {
            return type;
        }
    }
}
