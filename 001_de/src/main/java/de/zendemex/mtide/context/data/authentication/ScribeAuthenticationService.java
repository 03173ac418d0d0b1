/*
 * Downloads URLs with OAuth 1.0a signed GET requests through the Scribe library. The constructor
 * builds one OAuthService, passing the token and secret as the API key and secret; each signing in
 * loadBody and signRequest then passes the same pair again as the access token. loadBody prepares
 * the request's connection with caching off, sends it and returns the body, while signRequest only
 * signs and returns the headers without sending anything.
 */
package de.zendemex.mtide.context.data.authentication;

import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.data.URLDownloadService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.CacheSetter;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class ScribeAuthenticationService  extends URLDownloadService {

    private String token =  "";
    private String secret =  "";

    private OAuthService service = null;

    /**
     * Every endpoint is null; the shown code never runs a token exchange and only signs with an
     * already known token.
     */
    public static class LessCMSApi extends DefaultApi10a {
        @Override
        public String getRequestTokenEndpoint() {
            return null;
        }
        @Override
        public String getAccessTokenEndpoint() {
            return null;
        }
        @Override
        public String getAuthorizationUrl(Token token) {
            return null;
        }
    }

    public ScribeAuthenticationService(String token, String secret) {
        // If either value is null or empty, both are replaced with "dummy", so the service can
        // still be built and requests are signed with that pair.
        if(secret == null || token == null || secret.isEmpty() || token.isEmpty()) {
            token = "dummy";
            secret = "dummy";
        }
        this.token = token;
        this.secret = secret;

        this.service = new ServiceBuilder()
           .provider(LessCMSApi.class)
           .apiKey(this.token)
           .apiSecret(this.secret)
           .build();
    }

    @Override
    public String loadBody(URL request) throws ContextException    {
        OAuthRequest r = new OAuthRequest(Verb.GET, request.toString());


     Token accessToken =  new Token(token, secret);
        service.signRequest(accessToken, r);

        try {
            // Runs before send, and URL or I/O failures while preparing the connection are turned
            // into ContextException.
            CacheSetter.setConnectionOfRequestWithCache(r, false);
        } catch (MalformedURLException e) {
            throw new ContextException(e);
        } catch (IOException e) {
           throw new ContextException(e);
        }
        Response response = r.send();
        // A failed response throws with the request headers, the URL, the request body and the
        // response headers in the message, but not the response body.
        if(!response.isSuccessful()) {

            throw new ContextException(ContextException.class.getSimpleName() + " header: "+ r.getHeaders() + "\nURL:"+ request + "\nbody:" + r.getBodyContents() +
                    "\nfailed with response:\n" + response.getHeaders());
        }
        try {
        	// A NullPointerException while reading the body gives an empty string instead.
        	return response.getBody();
        } catch(NullPointerException npe) {
            return "";
        }
    }

    /**
     * Signs a request for any verb and returns its headers, including the OAuth signature, without
     * sending it.
     */
    public Map<String, String> signRequest(Verb verb, URL request) {
        OAuthRequest r = new OAuthRequest(verb, request.toString());

        Token accessToken =  new Token(token, secret);
        service.signRequest(accessToken, r);
        return r.getHeaders();
    }
}
