/*
 * Keeps the signed-in user's profile and a few UI states in the private SharedPreferences file
 * named "user". Each method reopens that file through the stored Context, overwrites the
 * preferences field and writes with apply(), which updates the in-memory values at once and saves
 * to disk in the background. loginUser and registerUser write the profile, rememberUser only
 * clears the logged-in flag, and clearUser removes the profile keys but keeps unit, click and
 * time.
 */
package ir.velbelix.ticketsupport.Model;

import android.content.Context;
import android.content.SharedPreferences;

public class User
{
    private Context context;
    private SharedPreferences preferences;
    public User(Context context)
    {
        this.context = context;
    }

    public void loginUser(String userName, String password, String email, String phoneNumber, String firstName, String lastName, String role, Boolean checkbox)
    {
        preferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("logged-in",true);
        editor.putBoolean("checkbox",checkbox);
        editor.putString("user_name",userName);
        editor.putString("password", password);
        editor.putString("email", email);
        editor.putString("phoneNumber", phoneNumber);
        editor.putString("first_name", firstName);
        editor.putString("last_name", lastName);
        editor.putString("role", role);
        editor.apply();
    }

    /**
     * Writes the same keys as loginUser, except that the checkbox flag is left out and the role is
     * always "user". A checkbox value from an earlier login therefore stays in place.
     */
    public void registerUser(String userName, String password, String email, String phoneNumber, String firstName, String lastName)
    {
        preferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("logged-in",true);
        editor.putString("user_name",userName);
        editor.putString("password", password);
        editor.putString("email", email);
        editor.putString("phoneNumber", phoneNumber);
        editor.putString("first_name", firstName);
        editor.putString("last_name", lastName);
        editor.putString("role", "user");
        editor.apply();
    }

    public void saveUnitState(int unit)
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("unit",unit);
        editor.apply();
    }
    public void forgetPassword(int click)
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("click",click);
        editor.apply();
    }
    public void saveTimeForgetPass(String time)
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("time",time);
        editor.apply();
    }

    /**
     * Sets logged-in to false but leaves the name, password and other profile values stored,
     * unlike clearUser.
     */
    public void rememberUser()
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("logged-in",false);
        editor.apply();
    }

    /**
     * Removes only the nine profile keys, so the unit, click and time values written by the other
     * savers survive.
     */
    public void clearUser()
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("logged-in");
        editor.remove("checkbox");
        editor.remove("user_name");
        editor.remove("password");
        editor.remove("email");
        editor.remove("phoneNumber");
        editor.remove("first_name");
        editor.remove("last_name");
        editor.remove("role");
        editor.apply();
    }

    public String getUserName()
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        return   preferences.getString("user_name",null);
    }

    /**
     * Joins first and last name with one space. A missing name comes back as null and is
     * concatenated as the text "null", so with nothing stored the result is "null null".
     */
    public String getFullName()
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        return   preferences.getString("first_name",null)+" "+preferences.getString("last_name",null);
    }

    /**
     * Returns null when no role has been stored.
     */
    public String getRole()
    {
        preferences = context.getSharedPreferences("user",context.MODE_PRIVATE);
        return   preferences.getString("role",null);
    }

}
