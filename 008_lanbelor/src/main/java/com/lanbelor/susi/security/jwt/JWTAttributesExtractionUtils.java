/*
 * Turns the claims of a decoded JWT into a map of typed JWTAttribute values keyed by claim name.
 * Most claims are mapped one to one. The "extensions" claim is unpacked instead: each entry of its
 * "ihe_iua" object becomes its own attribute. A small main method decodes a fixed token and prints
 * the resulting map.
 */
package com.lanbelor.susi.security.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTComposedAttribute;
import com.lanbelor.jwtutils.builders.JWTFixedAttribute;
import com.lanbelor.jwtutils.builders.JWTNumericAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JWTAttributesExtractionUtils
{
    /**
     * Attributes are built per claim, in claim iteration order. A later attribute with the same
     * key replaces an earlier one, so an "ihe_iua" entry can overwrite a top-level claim of the
     * same name.
     */
    public static Map<String, JWTAttribute<?>> getTokenAttributes(DecodedJWT decodedToken)
    {
        Map<String, JWTAttribute<?>> ret = new HashMap<String, JWTAttribute<?>> ();
        decodedToken.getClaims().forEach((name, claim) ->{
            Claim typedClaim = claim;
            // The name is matched case-insensitively. If the claim has no "ihe_iua" member, it
            // adds nothing to the map.
            if(name.equalsIgnoreCase("extensions"))
            {
                Map<String, Object> iheClaims = (Map<String, Object>)typedClaim.asMap().get("ihe_iua");
                if(iheClaims != null)
                {
                    iheClaims.forEach((key, value) -> {
                        if(value instanceof List<?>)
                        {
                            List<?> list = (List<?>)value;
                            // An empty list adds no attribute. The type of the first element
                            // decides how the whole list is read.
                            if(list.size() > 0)
                            {
                                if(list.get(0) instanceof String)
                                {
                                    // Exactly three strings are passed in list order to a composed
                                    // attribute. Any other length keeps only the first string, so
                                    // ["x", "y"] becomes a fixed attribute with "x".
                                    if(list.size() == 3)
                                    {
                                        JWTComposedAttribute att = new JWTComposedAttribute(key, (String)list.get(0), (String)list.get(1), (String)list.get(2));
                                        ret.put(key, att);
                                    }
                                    else
                                    {
                                        JWTFixedAttribute att = new JWTFixedAttribute(key, (String)list.get(0));
                                        ret.put(key, att);
                                    }
                                }
                                else if(list.get(0) instanceof Map)
                                {
                                    // Every map in the list is built, but each one is stored under
                                    // the same key, so only the last one survives.
                                    list.forEach(obj -> {
                                        Map<String, String> map = (Map<String, String>)obj;
                                        JWTComposedAttribute att = new JWTComposedAttribute(key, map.get("code"), map.get("system"), map.get("display"));
                                        ret.put(key, att);
                                    });
                                }
                            }
                        }
                        else if(value instanceof Map<?, ?>)
                        {
                            Map<String, String> map = (Map<String, String>)value;
                            JWTComposedAttribute att = new JWTComposedAttribute(key, map.get("code"), map.get("system"), map.get("display"));
                            ret.put(key, att);
                        }
                        else
                        {
                            // Any other value, such as a number or a boolean, is stored as its
                            // toString text.
                            JWTFixedAttribute att = new JWTFixedAttribute(key, (value instanceof String ? (String)value : value.toString()));
                            ret.put(key, att);
                        }
                    });
                }
            }
            else
            {
                // With this library, asArray returns null when the claim is not a JSON array.
                String[] values = typedClaim.asArray(String.class);
                if(values != null)
                {
                    // Only arrays of exactly three elements give an attribute; arrays of any other
                    // length add nothing for this claim.
                    if(values.length == 3)
                    {
                        JWTComposedAttribute att = new JWTComposedAttribute(name, values[0], values[1], values[2]);
                        ret.put(name, att);
                    }
                }
                else
                {
                    JWTAttribute att = null;
                    // asLong is non-null only for numeric claims. For example, a claim holding 42
                    // becomes a numeric attribute with value 42 and its toString text.
                    Long date = claim.asLong();
                    if(date != null)
                    {    
                        att = new JWTNumericAttribute(name, claim.asLong(), claim.toString());
                    }
                    else
                    {
                        // For claims that are neither numeric nor strings, such as objects or
                        // booleans, asString gives null, and the fixed attribute carries null.
                        att = new JWTFixedAttribute(name, claim.asString());
                    }
                    ret.put(name, att);
                }
            }
        });
        return ret;
    }
    
    public static void main(String[] args) 
    {
        try 
        {
            String token = "eyJ0eXAiOiJKV1QiLCJhbGciOiJSUzI1NiJ9.eyJhdWQiOiJodHRwOi8vaWhlLmNvbm5lY3RhdGhvbi5JVUEvUmVzb3VyY2VQcm92aWRlci1JSEUtQ29ubmVjdGF0aG9uIiwiZXh0ZW5zaW9ucyI6eyJpaGVfaXVhIjp7InN1YmplY3Rfcm9sZSI6eyJzeXN0ZW0iOiIxLjIuMy40LjUuNyIsImNvZGUiOiJBZG1pbmlzdHJhdG9yIiwiZGlzcGxheSI6IlJPTEUifSwic3ViIjoiNmNjMjcyYmEtNGRkOS00YTk4LWEyNzAtYjA0MmU5MmNjZWI5IiwicHVycG9zZV9vZl91c2UiOnsic3lzdGVtIjoiMS4yLjMuNC41LjYiLCJjb2RlIjoiVFJFQVRNRU5UIiwiZGlzcGxheSI6IlRSRUFUTUVOVCJ9LCJTdWJqZWN0T3JnYW5pemF0aW9uSUQiOiJ0ZXN0T3JnSWQiLCJTdWJqZWN0T3JnYW5pemF0aW9uIjoidGVzdE9yZyIsInNjb3BlIjoic2NvcGUifX0sIm5iZiI6MTY1NjU5NDY4OCwiaXNzIjoidXJuOnRpYW5pLXNwaXJpdDpzdHMiLCJleHAiOjE2NTY1OTQ3NDh9.cwLnGZ3mfUvnYBLUZOvrzhXBNIiS100xs5xKcKJ6SiJixkVlj6LN-hsZWejx8f8wDiQZjFqawX2NAeUSBpQe0DL_zt8_SF8F2AbuXFVG4QYBJrMACK0zocl-YsHrQftySb9TqQD9-564mTmiDLtUtftZZd1IMy0uCyOnqfy_FOykC9086CDPj0yjU8EyV6kll6KozBdY59RtS_QWJ7dXokIhewuECqLlZbiYDggj6CLj4_feNfSaYnF8DIFNXddN49FS3GncwFeRnhyaTmwEks9hSdPP7tSDu5TTMLuceGkz6ifO5ZJQVUyHbdOQcYU4Uufi5sC73NHPaU1kMk9drg";
            // JWT.decode only parses the token; it does not check the signature.
            DecodedJWT jwt = JWT.decode(token);
            System.out.println(getTokenAttributes(jwt));
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}
