/*
 * Holds a user's profile and boat details, stored through Sugar ORM's SugarRecord, plus display
 * preferences that only setters change. Two constructors read the same JSON. The one-argument form
 * skips email, helmsman, the Facebook flag and boat data when private_profile is 1, and the
 * two-argument form can load them anyway. equals and hashCode use only userId.
 */
package com.obvetor.application.entity;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity that views and editors use to manage session info
 */
public class User extends SugarRecord implements Serializable {
    private String userId;
    private String userEmail;
    private String firstName;
    private String lastName;
    private String profilePic;
    /**
     * Boat fields default to empty strings, so a private profile or missing boat_data leaves ""
     * rather than null, while userEmail stays null in that case.
     */
    private String boatName = "";
    private String boatType = "";
    private String sailNumber = "";
    private String handycap = "";
    private String owner = "";
    private String homePort = "";
    private String registryNumber = "";
    private String helmsman = "";
    /**
     * None of these four flags is read from JSON; they stay false until their setters run.
     */
    boolean speedIsInKnots, distanceIsInKm, isFacebookConnected, mapTypeIsSatellite;
    boolean privateProfile;

    public User(){}

    /**
     * id is required; the names and image path use optString, so missing keys do not throw.
     */
    public User(JSONObject userData) throws JSONException {
        userId = userData.getString("id");
        firstName = userData.optString("first_name");
        lastName = userData.optString("last_name");
        profilePic = userData.optString("profile_image_path");
        // Only the integer 1 marks a private profile; an absent or null key keeps it false.
        if(userData.has("private_profile") && !userData.isNull("private_profile")) {
            privateProfile = userData.getInt("private_profile") == 1;
        }

        // For a public profile email is required, so a public user without it throws
        // JSONException.
        if(!privateProfile) {
            userEmail = userData.getString("email");
            this.helmsman = userData.optString("helmsman");
            // isNull is also true for a missing key, so an absent facebook_user_id reads as not
            // connected.
            isFacebookConnected = !userData.isNull("facebook_user_id");

            // Likewise, missing boat_data is skipped rather than thrown.
            if(!userData.isNull("boat_data")) {
                JSONObject boatInfo = userData.getJSONObject("boat_data");
                this.boatName = boatInfo.optString("name");
                this.boatType = boatInfo.optString("type");
                this.sailNumber = boatInfo.optString("sail_number");
                this.handycap = boatInfo.optString("handycap_number");
                this.owner = boatInfo.optString("owner");
                this.homePort = boatInfo.optString("homeport");
                this.registryNumber = boatInfo.optString("reg_number");
            }
        }
    }

    //Helper constructor to bypass private profiles
    public User(JSONObject userData, boolean showPrivateProfile) throws JSONException{
        // Same parse as the one-argument constructor, and privateProfile still records the JSON
        // flag; any change to parsing must be made in both constructors.
        userId = userData.getString("id");
        firstName = userData.optString("first_name");
        lastName = userData.optString("last_name");
        profilePic = userData.optString("profile_image_path");
        if(userData.has("private_profile") && !userData.isNull("private_profile")) {
            privateProfile = userData.getInt("private_profile") == 1;
        }
        // With private_profile 1, showPrivateProfile false skips this block, while true reads
        // email, helmsman and boat data as for a public profile.
        if(!privateProfile || showPrivateProfile) {
            userEmail = userData.getString("email");
            this.helmsman = userData.optString("helmsman");
            isFacebookConnected = !userData.isNull("facebook_user_id");

            if(!userData.isNull("boat_data")) {
                JSONObject boatInfo = userData.getJSONObject("boat_data");
                this.boatName = boatInfo.optString("name");
                this.boatType = boatInfo.optString("type");
                this.sailNumber = boatInfo.optString("sail_number");
                this.handycap = boatInfo.optString("handycap_number");
                this.owner = boatInfo.optString("owner");
                this.homePort = boatInfo.optString("homeport");
                this.registryNumber = boatInfo.optString("reg_number");
            }
        }
    }

    /**
     * Joins with one space; names missing from JSON read as empty through optString, so "Ana" and
     * "" give "Ana ".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return userEmail;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Stores the preference only; nothing in this class converts values.
     */
    public void setDistanceIsInKilometers(boolean distanceIsInKm){
        this.distanceIsInKm = distanceIsInKm;
    }

    public void setSpeedIsInKnots(boolean speedIsInKnots){
        this.speedIsInKnots = speedIsInKnots;
    }

    public boolean isSpeedInKnots(){
        return speedIsInKnots;
    }

    public boolean isDistanceInKilometers(){
        return distanceIsInKm;
    }

    public String getBoatName() {
        return boatName;
    }

    public String getBoatType() {
        return boatType;
    }

    public String getSailNumber() {
        return sailNumber;
    }

    public String getHandycap() {
        return handycap;
    }

    public String getOwner() {
        return owner;
    }

    public String getHomePort() {
        return homePort;
    }

    public String getRegistryNumber() {
        return registryNumber;
    }

    public void setSailNumber(final String sailNumber) {
        this.sailNumber = sailNumber;
    }

    public void setBoatName(final String boatName) {
        this.boatName = boatName;
    }


    public void setBoatType(final String boatType) {
        this.boatType = boatType;
    }


    public void setHandycap(final String handycap) {
        this.handycap = handycap;
    }

    public void setOwner(final String owner) {
        this.owner = owner;
    }

    public void setHomePort(final String homePort) {
        this.homePort = homePort;
    }

    public void setRegistryNumber(final String registryNumber) {
        this.registryNumber = registryNumber;
    }

    public void setHelmsman(final String helmsman) {
        this.helmsman = helmsman;
    }

    public String getHelmsman() {
        return this.helmsman;
    }

    public boolean isFacebookAccountConnected() {
        return this.isFacebookConnected;
    }

    public void setMapTypeIsSatellite(boolean mapTypeIsSatellite) {
        this.mapTypeIsSatellite = mapTypeIsSatellite;
    }

    public boolean getMapTypeIsSatellite() {
        return this.mapTypeIsSatellite;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public boolean isPrivateProfile() {
        return privateProfile;
    }

    /**
     * Changes only the flag; fields skipped at construction stay empty.
     */
    public void setPrivateProfile(boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public void setEmail(String email) {
        this.userEmail = email;
    }

    @Override
    public boolean equals(Object obj) {
        // Users are equal when their ids match exactly (case-sensitive), consistent with hashCode
        // below.
        if(obj instanceof User){
            return ((User)obj).getUserId().equals(this.getUserId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode maps a null id to 0 instead of throwing.
        return Objects.hashCode(getUserId());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("userId='").append(userId).append('\'');
        sb.append(", userEmail='").append(userEmail).append('\'');
        sb.append(", firstName='").append(firstName).append('\'');
        sb.append(", lastName='").append(lastName).append('\'');
        sb.append(", profilePic='").append(profilePic).append('\'');
        sb.append(", boatName='").append(boatName).append('\'');
        sb.append(", boatType='").append(boatType).append('\'');
        sb.append(", sailNumber='").append(sailNumber).append('\'');
        sb.append(", handycap='").append(handycap).append('\'');
        sb.append(", owner='").append(owner).append('\'');
        sb.append(", homePort='").append(homePort).append('\'');
        sb.append(", registryNumber='").append(registryNumber).append('\'');
        sb.append(", helmsman='").append(helmsman).append('\'');
        sb.append(", speedIsInKnots=").append(speedIsInKnots);
        sb.append(", distanceIsInKm=").append(distanceIsInKm);
        sb.append(", isFacebookConnected=").append(isFacebookConnected);
        sb.append(", mapTypeIsSatellite=").append(mapTypeIsSatellite);
        sb.append(", privateProfile=").append(privateProfile);
        sb.append('}');
        return sb.toString();
    }
}
