/*
 * Builds a multipart/form-data POST body in the constructor from text form fields, a file part
 * header and raw file bytes; send() then writes that body and buffers the reply, whose status and
 * text the getters return afterwards. The boundary in the body and the one in send's Content-Type
 * header must stay identical. httpGet is a separate static GET that returns the whole response
 * body as a string and passes I/O errors to the caller.
 */
package com.dalmerel.ar.symbian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A simple HTTP client for multipart POST and plain GET requests.
 *
 */
final class HttpClient {

    // The HTTP connection
    private HttpConnection connection = null;

    // URL and post data
    private String url = null;
    /**
     * Built once by the constructor; send() writes it unchanged, so repeated sends post the same
     * bytes.
     */
    private byte[] requestBody = null;

    // Response code and body
    private int responseCode;
    /**
     * Both response fields stay at their defaults, 0 and null, until send() runs.
     */
    private String responseText;

    //Builds the multipart request body around the postData byte array
    public HttpClient(String url, Hashtable formFields, String fileFieldName,
            String fileName, String fileContentType, byte[] postData)
            throws IOException {

        this.url = url;
        // Must equal the boundary hard-coded in send's Content-Type header, or the server cannot
        // split the parts.
        String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        String header = buildHeader(boundary, formFields, fileFieldName, fileName, fileContentType);
        // The leading CRLF ends the file data, and the trailing "--" after the boundary marks the
        // last part.
        String footer = "\r\n--" + boundary + "--\r\n";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write(header.getBytes());
        // The file bytes go in raw with no encoding, between the part header and the closing
        // delimiter.
        baos.write(postData);
        baos.write(footer.getBytes());

        this.requestBody = baos.toByteArray();
        baos.close();
    }

    //Builds the form fields and the file part header preceding the file data
    private static String buildHeader(String boundary, Hashtable formFields,
            String fileFieldName, String fileName, String fileContentType) {
        StringBuffer sb = new StringBuffer();

        // Every field also ends with a delimiter, so the file part always follows one. With fields
        // {a=1} and boundary B: "--B\r\n...name=\"a\"\r\n\r\n1\r\n--B\r\n" then the file header;
        // with no fields only "--B\r\n" precedes it.
        sb.append("--").append(boundary).append("\r\n");
        Enumeration en = formFields.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            // Keys and values are cast to String, so any other type throws ClassCastException;
            // field order follows the Hashtable's enumeration.
            String value = (String) formFields.get(key);

            sb.append("Content-Disposition: form-data; name=\"")
                    .append(key)
                    .append("\"\r\n")
                    .append("\r\n")
                    .append(value)
                    .append("\r\n")
                    .append("--")
                    .append(boundary)
                    .append("\r\n");
        }
        sb.append("Content-Disposition: form-data; name=\"").append(fileFieldName)
                .append("\"; filename=\"").append(fileName).append("\"\r\n")
                .append("Content-Type: ").append(fileContentType).append("\r\n\r\n");

        return sb.toString();
    }

    //Simple java-built 'HttpGet' implementation
    public static synchronized String httpGet(final String url) throws IOException {
        HttpConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            connection = (HttpConnection) Connector.open(url);

            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Language", "zh-cn");
            connection.setRequestProperty("Accept-Encoding", "default");
            connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform") + " Profile/MIDP-2.0 Configuration/CLDC-1.1");
            connection.setRequestProperty("Connection", "Close");
            connection.setRequestMethod(HttpConnection.GET);

            byte[] b = new byte[1024];
            int len;

            is = connection.openInputStream();
            // Reads in 1024-byte chunks until read returns -1, buffering the whole body in memory.
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }

        } finally {
            // Cleanup errors are swallowed here, so an exception from the request itself still
            // reaches the caller.
            try {
                bos.close();
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        // Decoded with the platform default encoding.
        return new String(bos.toByteArray());
    }
    
//Send the POST request
    public final void send() {
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            connection = (HttpConnection) Connector.open(this.url);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "----------V2ymHFg03ehbqgZCaKO6jy");

            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Language", "zh-cn");
            connection.setRequestProperty("Accept-Encoding", "default");
            connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform") + " Profile/MIDP-2.0 Configuration/CLDC-1.1");
            connection.setRequestProperty("Connection", "Close");
            connection.setRequestMethod(HttpConnection.POST);

            OutputStream os = connection.openOutputStream();

            // The body is written and its stream closed before getResponseCode, which completes
            // the request.
            os.write(requestBody);
            os.close();

            byte[] b = new byte[1024];
            int len;

            // The status is read before the body; if the exchange throws, the catch below leaves
            // responseCode at its previous value.
            responseCode = this.connection.getResponseCode();
            is = connection.openInputStream();
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
        } catch (Exception e) {
        } finally {
            try {
                bos.close();
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }

        // On failure this holds whatever bytes arrived before the error, possibly an empty string.
        responseText = new String(bos.toByteArray());
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final String getResponseText() {
        return this.responseText;
    }
}
