/*
 * Turns a JSON response that holds a "users" array into a list of User objects. Each array element
 * in turn supplies its first name, last name, username and numeric id. The three names are
 * trimmed, and a null name stays null. A parse error is printed and not thrown, so the caller must
 * handle a null result or a list shorter than the array.
 */
package com.welvavex.ag.nabu.a.y.profile;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserListParser extends BaseParser {
    private static final String USERS_KEY = "users";
    private static final String ID_KEY = "iD";
    private static final String USERNAME_KEY = "username";
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    
    /**
     * A null input comes back as null, so the setters get null instead of a NullPointerException.
     * Any other input has its leading and trailing whitespace removed.
     */
    private String trimOrNull(String str) {
        if (str != null) {
            return str.trim();
        } else {
            return str;
        }
    }
    
    public List<User> parseUsers(String response) {
        // Stays null if the response or its users array fails to parse. Once the list exists, an
        // error on element i returns a list holding only the first i users.
        List<User> users = null;
        
        try {
            JsonObjectWrapper data = new JsonObjectWrapper(response);
            JsonArrayWrapper jsonUsers = data.getJsonArray(USERS_KEY);
            int numUsers = jsonUsers.length();
            users = new ArrayList<User>(numUsers);
            
            for (int i = 0; i < numUsers; ++i) {
                JsonObjectWrapper jsonUser = jsonUsers.getObject(i);
                User user = new User();
                user.setFirstName(trimOrNull(jsonUser.getString(FIRST_NAME_KEY)));
                user.setLastName(trimOrNull(jsonUser.getString(LAST_NAME_KEY)));
                user.setUserName(trimOrNull(jsonUser.getString(USERNAME_KEY)));
                user.setId(jsonUser.getLong(ID_KEY));
                users.add(user);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        
        return users;
    }
}
