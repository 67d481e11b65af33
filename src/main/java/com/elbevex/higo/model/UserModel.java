/*
 * Holds a member's profile. UserModelFromJson reads the saved login response through SharedPref,
 * parses it as JSON and fills the fields in a fixed order. getFullname and getBirthday derive
 * display strings from the parsed name and date fields. tempCateg and tempMultiCateg are never
 * read from the JSON; in the shown code only their setters change them.
 */
package com.elbevex.higo.model;

import android.content.Context;

import com.elbevex.higo.util.SharedPref;
import com.elbevex.higo.util.Utils;

import org.json.JSONObject;

public class UserModel {
    /**
     * Never filled from JSON; UserModelFromJson sets it to an empty string.
     */
    String id;
    String idMember;
    String firstName;
    String middleName;
    String lastName;
    String address;
    String fotoMember;
    String kota;
    String idNumber;
    String dateOfBirth;
    String email;
    String password;
    String webMember;
    String prefMember;
    String ipAddress;
    String imeiMember;
    String updateMember;
    String idCategory;
    String description;
    String gender;
    String codeActivation;
    int statusLogin;
    String notelp;
    String dateMember;
    int status;

    String prefVendor;
    String linkedId;
    String noCard;
    String twitterId;
    String facebookId;
    String instagramId;

    String tempCateg;
    String tempMultiCateg;

    public UserModel(){}


    /**
     * Starts from firstName and appends the middle and last names only where Utils.isEmptyString
     * says they are non-empty. If anything throws, the catch returns whatever res held at that
     * point.
     */
    public String getFullname() {
        String res="";
        try {
            res=firstName;
            // Both names present is tested first; otherwise the single one present is appended.
            // For example, "Ana", "" and "Putri" give "Ana Putri", and "Ana", "Dewi" and "" give
            // "Ana Dewi". If middleName and lastName are both empty, the result is firstName
            // alone, which may be null.
            if (!Utils.isEmptyString(middleName) && !Utils.isEmptyString(lastName)){
                res=firstName+" "+middleName+" "+lastName;
            }else if (!Utils.isEmptyString(middleName)){
                res=firstName+" "+middleName;
            } else  if (!Utils.isEmptyString(lastName)){
                res=firstName+" "+lastName;
            }
        }catch (Exception e){}
        return res;
    }

    // converts a yyyy-MM-dd date of birth to dd/MM/yyyy
    public String getBirthday() {
        String res="";
        try {
            // For example, "1990-05-17" becomes "17/05/1990". A null dateOfBirth, or one with
            // fewer than three dash-separated parts, throws inside the try, and the method returns
            // "". Parts beyond the third are ignored, and the digits are not checked.
            String[] bod=dateOfBirth.split("-");
            res=bod[2]+"/"+bod[1]+"/"+bod[0];
        }catch (Exception e){}
        return res;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdMember() {
        return idMember;
    }

    public void setIdMember(String idMember) {
        this.idMember = idMember;
    }

    public String getPrefVendor() {
        return prefVendor;
    }

    public void setPrefVendor(String prefVendor) {
        this.prefVendor = prefVendor;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    public String getWebMember() {
        return webMember;
    }

    public void setWebMember(String webMember) {
        this.webMember = webMember;
    }

    public String getFotoMember() {
		return fotoMember;
	}

	public void setFotoMember(String fotoMember) {
		this.fotoMember = fotoMember;
	}

    public String getKota() {
		return kota;
	}

	public void setKota(String kota) {
		this.kota = kota;
	}

	public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNoCard() {
        return noCard;
    }

    public void setNoCard(String noCard) {
        this.noCard = noCard;
    }

    public String getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(String idCategory) {
        this.idCategory = idCategory;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCodeActivation() {
        return codeActivation;
    }

    public void setCodeActivation(String codeActivation) {
        this.codeActivation = codeActivation;
    }

    public int getStatusLogin() {
        return statusLogin;
    }

    public void setStatusLogin(int statusLogin) {
        this.statusLogin = statusLogin;
    }

    public String getNotelp() {
        return notelp;
    }

    public void setNotelp(String notelp) {
        this.notelp = notelp;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public String getDateMember() {
        return dateMember;
    }

    public void setDateMember(String dateMember) {
        this.dateMember = dateMember;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getPrefMember() {
		return prefMember;
	}

	public void setPrefMember(String prefMember) {
		this.prefMember = prefMember;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

    public String getImeiMember() {
        return imeiMember;
    }

    public void setImeiMember(String imeiMember) {
        this.imeiMember = imeiMember;
    }

    public String getUpdateMember() {
        return updateMember;
    }

    public void setUpdateMember(String updateMember) {
        this.updateMember = updateMember;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * Returns null only when the stored response fails to parse into a JSONObject, because u is
     * created after that step. Once u exists, a missing or wrongly typed key makes getString or
     * getInt throw. The catch then returns u with every later field still null or 0.
     */
    public static UserModel UserModelFromJson(Context ctx) {
        UserModel u =null;
        try {
            // The source string is whatever SharedPref holds for the login response; nothing here
            // checks it before parsing.
            String resp= SharedPref.getResponseUserLoginPref(ctx);

            JSONObject json=new JSONObject(resp);
            // Creating the object only after a successful parse lets callers tell "no usable
            // response" (null) apart from a partly filled profile.
            u=new UserModel();

            u.setId("");
            u.setIdMember(json.getString("id_member"));
            u.setFirstName(json.getString("first_name"));
            u.setMiddleName(json.getString("middle_name"));
            u.setLastName(json.getString("last_name"));
            u.setEmail(json.getString("email"));
            String foto=json.getString("foto_member");
            // fotoMember stays empty unless the check below sets a full URL.
            u.setFotoMember("");

            // A whitespace-only path leaves fotoMember as "". Otherwise the untrimmed path is
            // appended to a fixed host prefix, so " a.jpg" keeps its leading space after the
            // prefix.
            if (foto.trim().length()>0)
                u.setFotoMember("http://app-host.example/" + foto);
            u.setPrefVendor(json.getString("pref_vendor"));
            u.setWebMember(json.getString("web_member"));
            u.setKota(json.getString("kota"));
            u.setPassword(json.getString("password"));
            // Order matters for partial results. If "no_card" is missing, noCard and every field
            // set after it stay null, dateOfBirth included, and getBirthday then returns "".
            u.setNoCard(json.getString("no_card"));
            u.setIdCategory(json.getString("id_category"));
            u.setDescription(json.getString("description"));
            u.setLinkedId(json.getString("id_linkedin"));
            u.setTwitterId(json.getString("id_twitter"));
            u.setFacebookId(json.getString("id_facebook"));
            u.setInstagramId(json.getString("id_instagram"));
            u.setGender(json.getString("gender"));
            u.setCodeActivation(json.getString("code_activation"));
            // Read with getInt, so a value that is neither a number nor a numeric string stops
            // parsing here.
            u.setStatusLogin(json.getInt("status_login"));
            u.setNotelp(json.getString("no_telp"));
            u.setDateMember(json.getString("date_member"));
            u.setStatus(json.getInt("status"));
            u.setIdNumber(json.getString("id_number"));
            u.setPrefMember(json.getString("pref_member"));
            u.setIpAddress(json.getString("ip_address"));
            u.setImeiMember(json.getString("imei_member"));
            u.setUpdateMember(json.getString("update_member"));
            u.setAddress(json.getString("address"));
            u.setDateOfBirth(json.getString("date_of_birth"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }


    /**
     * Not filled by UserModelFromJson; it holds only what setTempCateg stored.
     */
    public String getTempCateg() {
        return tempCateg;
    }

    public void setTempCateg(String tempCateg) {
        this.tempCateg = tempCateg;
    }

    /**
     * Like tempCateg, it is set only through its setter and never from the login JSON.
     */
    public String getTempMultiCateg() {
        return tempMultiCateg;
    }

    public void setTempMultiCateg(String tempMultiCateg) {
        this.tempMultiCateg = tempMultiCateg;
    }

}
