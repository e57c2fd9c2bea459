/*
 * Logs a user into Cognito with the AdminInitiateAuth call and turns the returned IdToken into a
 * WrappedJWTToken for later handlers. classLoaded must run before execute, as it reads the pool
 * and client ids, header values, signing credentials and endpoint from the handler configuration.
 * execute takes the first UsernameToken from the UserNameTokenContainer in the transaction data,
 * so a handler that fills that container has to run earlier. It builds the JSON payload, signs it
 * with CognitoSignatureBuilder, POSTs it, and adds the decoded token to the cached
 * JWTTokenContainer. Failures other than SException become a GenericProcessingException.
 */
package com.lanbelor.susi.security.jwt.handler;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.jwt.JWTTokenContainer;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.susi.security.saml.UserNameTokenContainer;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;


public class JWTCognitoServerAuthenticationHandler
      extends
         SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

   // Constants section ------------------------------------------------------
   /** Request date formatter, also used by CognitoSignatureBuilder. */
   protected static final DateTimeFormatter DATE_FORMATTER =
      DateTimeFormatter.ofPattern(
         "yyyyMMdd'T'HHmmss'Z'"
      ).withZone(ZoneId.of("UTC"));

   private CognitoSignatureBuilder signatureBuilder = null;
   private String userPoolId = null;
   private String clientId = null;

   private String contentType = null;
   private String targetService = null;
   private WSE endpoint = null;

   /**
    * Optional; when set it takes precedence over the TokenType reported in the response.
    */
   private String tokenType = null;

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();
      userPoolId = handler().getAttrValNotNull(
         "userPoolId"
      );
      clientId = handler().getAttrValNotNull(
         "clientId"
      );
      contentType = handler().getAttrVal(
         "contentType"
         ,
         "application/x-amz-json-1.1"
      );
      targetService = handler().getAttrVal(
         "targetService"
         ,
         "AWSCognitoIdentityProviderService.AdminInitiateAuth"
      );
      
      // Region defaults to eu-west-1 and service to cognito-idp; both go into the credential scope
      // and the derived signing key.
      signatureBuilder = new CognitoSignatureBuilder(
         handler().getAttrValNotNull(
        		 ("accessKey")
         ),
         handler().getAttrValNotNull(
        		 ("secretKey")
         ),
         handler().getAttrVal(
        		 ("region"
         ), "eu-west-1"
         ),
         handler().getAttrVal(
            "service", "cognito-idp"
         )
      );
       // get end point
      endpoint = handler().filter().wsEndoint(
    		  ("endpoint")
      );
      
      tokenType = handler().getAttrVal(
    		  ("tokenType")
      );
   }

   @Override
   public HandlerTerminationCondition execute(
      SusiHttpTransactionInstance trans)
   throws SException {
      try {
         UserNameTokenContainer userNameContainer = (UserNameTokenContainer)trans.data().getCachedObject(
            UserNameTokenContainer.class.getSimpleName()
         );

         // A missing container, or one without tokens, stops the call before any request is sent.
         if (userNameContainer == null
              || userNameContainer.getTokens() == null
              || userNameContainer.getTokens().size() == 0) {
            throw new Exception(
               "No User Details Provided!"
            );
         }

         // When several tokens are present, only the first one is used.
         String userName = (userNameContainer.getTokens().get(
            0
         )).getName();
         String userPassword = (userNameContainer.getTokens().get(
            0
         )).getPassword();

         String payload = buildPayload(
            userPoolId,
            clientId,
            userName,
            userPassword
         );

         // The timestamp is taken once with DATE_FORMATTER, whose UTC zone lets it format an
         // Instant. The builder parses the X-Amz-Date header back with the same pattern, so header
         // and signature use the same time.
         String requestDate = DATE_FORMATTER.format(
            Instant.now()
         );
         // Host is the endpoint URL's host name, without a port.
         Map<String, String> headers = buildHeaders(
            contentType,
            endpoint.URL().getHost(),
            requestDate,
            targetService
         );

         String authorizationHeader = signatureBuilder.buildAuthHeader(
            payload,
            headers,
            trans.stl()
         );
         // Authorization is added only after signing and is not among the signed header names.
         headers.put(
        		  ("Authorization"),
            authorizationHeader
         );

         // The same map of signed headers is sent with the request, so the signed and sent values
         // are identical.
         SusiHttpClient client = new SusiHttpClient(
            endpoint,
            trans.stl(),
             ("Congnito Auth"),
            null, headers,
            true
         );
         byte[] response = client.httpRq(
            SusiHttpClient.HttpMethod.POST,
            payload.getBytes(
               StandardCharsets.UTF_8
            )
         );
         // Expects a body like {"AuthenticationResult":{"IdToken":...,"TokenType":...}}. Any
         // failure reading it is rethrown as one exception with the cause attached.
         DecodedJWT decoded = null;
         String idTokenType = tokenType;
         try {
            JSONObject jsonResponse = new JSONObject(new String(response));
            JSONObject authenticationResult = (JSONObject)jsonResponse.get(
               "AuthenticationResult"
            );
            // JWT.decode only parses the token; no signature check is made before the token is
            // flagged valid and validated below.
            decoded = JWT.decode(
               authenticationResult.getString(
                  "IdToken"
               )
            );
            if (idTokenType == null) {
               idTokenType = authenticationResult.getString(
                  "TokenType"
               );
            }
         }
         catch (Exception e) {
            // An unparsable response means the authentication did not succeed
            throw new Exception(
               "No IdToken found in the authentication response", e
            );
         }

         // Looked up under the literal key "JWTTokenContainer", with a callback that creates a
         // new, empty container.
         JWTTokenContainer container = (JWTTokenContainer)trans.data().getCachedObject(
            "JWTTokenContainer", new SusiCacheObjectHandler() {
               @Override
               public Object getObject4Chache(
                  String name)
               throws Exception {
                  return new JWTTokenContainer();
               }
            }
         );
         WrappedJWTToken token = new WrappedJWTToken(decoded, trans.stl());
         token.valid(true);
         token.validated(true);
         // The type from configuration, or else from the response, is set only when one was found.
         if (idTokenType != null) {
            token.type(idTokenType);
         }
         container.add(token);
      }
      catch (Exception e) {
         if (e instanceof SException) {
            throw (SException)e;
         }
         throw new SException(
            SExceptionInfoSTS.GenericProcessingException, "Unable to generate Token",
            handler().buildCfgHierarchyInfo(), e
         );
      }

      return HandlerTerminationCondition.CONTINUE;
   }

   /**
    * A TreeMap keeps the four headers sorted by name. The builder sorts again after lowercasing,
    * so map order does not affect the signature.
    */
   private static Map<String, String> buildHeaders(
      String contentType,
      String host,
      String requestDate,
      String targetService) {
      Map<String, String> headers = new TreeMap<>();
      headers.put(
    		    ("Content-Type"),
         contentType
      );

      headers.put(
    		    ("Host"),
         host
      );

      headers.put(
 		    ("X-Amz-Date"),
         requestDate
      );

      headers.put(
 		    ("X-Amz-Target"),
         targetService
      );

      return headers;
   }

   /**
    * Builds a body with UserPoolId, ClientId, AuthFlow "ADMIN_NO_SRP_AUTH" and an AuthParameters
    * object holding USERNAME and PASSWORD. The password is carried as plain text in this body,
    * which is also what gets hashed for the signature.
    */
   private static String buildPayload(
      String userPoolId,
      String clientId,
      String userName,
      String userPassword) throws JSONException {

      JSONObject root = new JSONObject();

      root.put(
    		  ("UserPoolId")
            ,
         userPoolId
      );

      root.put(
    		  ("ClientId")
            ,
         clientId
      );

      root.put(
   		    ("AuthFlow")
         ,
         "ADMIN_NO_SRP_AUTH"
      );
      JSONObject authParam = new JSONObject();
      authParam.put(
   		    ("USERNAME")
            ,
         userName
      );

      authParam.put(
   		    ("PASSWORD")
            ,
         userPassword
      );
      root.put(
      		    ("AuthParameters")
            ,
         authParam
      );

      return root.toString();
   }
}
