/*
 * Builds a regatta from a server JSON object and answers questions about it for the app. The
 * constructor reads the scalar fields first, then the running groups, then the races. It links
 * each race into the groups whose ids it lists, and then reads participants, share entries and the
 * owner. The timing queries (isLive, isPast, isUpcoming, getActualRace) compare the parsed races
 * with the device clock, and getActualRace also uses the group set through setSelectedGroup. Two
 * regattas are equal when their getId() values match.
 */
package com.obvetor.application.entity;

import com.obvetor.application.entity.member.Crew;
import com.obvetor.application.entity.member.Participant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Regatta extends Base implements Serializable {
    /**
     * Set only through setSelectedGroup, never from JSON; getActualRace keeps only races that
     * belong to it.
     */
    Group selectedGroup;
    /**
     * One Crew per shared_with entry, in JSON order, including placeholders that carry only an
     * email.
     */
    List<Crew> sharedWithCrewsList = new ArrayList<>();
    /**
     * One Participant per participants entry; stays empty when the key is absent.
     */
    List<Participant> participantList = new ArrayList<>();
    /**
     * Every parsed race in JSON order; the same Race objects are also held by the groups they were
     * linked to.
     */
    List<Race> races = new ArrayList<>();
    List<Group> runningGroups = new ArrayList<>();
    BoatData boatData;
    String sponsorLogoUrl;
    boolean isSelfTracking;
    Homeport homeport;
    String sponsor;
    String hotlineNumber;
    String logoUrl;
    String backgroundUrl;
    /**
     * Raw text from updated_at_timestamp; setLastKnownTimestamp can replace it later.
     */
    String lastUpdateTimestamp;
    boolean shared;
    Crew sharedByCrew;
    User ownerUser;

    public Regatta() {
    }

    /**
     * Only "private" (an int) and "owner" are required, and a missing one throws JSONException.
     * The other keys are optional, but a present key holding the wrong type still throws.
     */
    public Regatta(JSONObject regattaStored) throws JSONException {

        super(regattaStored);

        // boat_data is the only nested object here that is also checked for JSON null;
        // homeport_location and shared_by are only checked for presence.
        if(regattaStored.has("boat_data") && ! regattaStored.isNull("boat_data")) {
            this.boatData = new BoatData(regattaStored.getJSONObject("boat_data"));
        }

        this.sponsorLogoUrl = regattaStored.optString("sponsor_logo_path");

        // Only the integer 1 marks self tracking; any other number gives false.
        isSelfTracking = regattaStored.getInt("private") == 1;

        if(regattaStored.has("homeport_location")){
            this.homeport = new Homeport(regattaStored.getJSONObject("homeport_location"));
        }

        this.sponsor = regattaStored.optString("sponsor", "");

        // Stays null when the key is absent, which hasHotlineNumber treats as no number.
        if(regattaStored.has("hotline_number_formatted")) {
            this.hotlineNumber = regattaStored.getString("hotline_number_formatted");
        }

        this.logoUrl = regattaStored.optString("regatta_logo_path");
        this.backgroundUrl = regattaStored.optString("featured_background_path");

        this.lastUpdateTimestamp = regattaStored.optString("updated_at_timestamp");

        // An absent key leaves shared false; only the value 1 means shared.
        if(regattaStored.has("shared")) {
            this.shared = regattaStored.getInt("shared") == 1;
        }
        if(regattaStored.has("shared_by")){
            this.sharedByCrew = new Crew(regattaStored.getJSONObject("shared_by"));
        }

        JSONArray racesJSONArray = null;
        if(regattaStored.has("races")) {
            racesJSONArray = regattaStored.getJSONArray("races");
        }
        JSONArray runningGroupsJSONArray = null;
        if(regattaStored.has("running_groups")){
            runningGroupsJSONArray= regattaStored.getJSONArray("running_groups");
        }

        // Groups are built before the races so that each race can find its groups by id below.
        if(runningGroupsJSONArray != null) {
            for (int i = 0; i < runningGroupsJSONArray.length(); i++) {
                this.runningGroups.add(new Group(this, runningGroupsJSONArray.getJSONObject(i)));
            }
        }

        // Races are read only when both arrays exist; otherwise races stays empty, so isPast
        // returns true and isLive returns false.
        if(racesJSONArray != null && runningGroupsJSONArray != null ){
            //Attach each race to every running group whose id it lists
            for(int i = 0; i < racesJSONArray.length(); i++){
                JSONObject raceJson = racesJSONArray.getJSONObject(i);
                // Every race must carry running_group_ids, otherwise JSONException is thrown.
                JSONArray groupIdsArray = raceJson.getJSONArray("running_group_ids");
                Race actualRace = new Race(raceJson);
                for(int w = 0; w < groupIdsArray.length(); w++) {
                    int groupId = groupIdsArray.getInt(w);
                    for(Group actualRunningGroup : runningGroups) {
                        // Group ids are parsed from strings here, and a non-numeric id throws
                        // NumberFormatException. A race listing ids 2 and 5 is added to both
                        // groups as one shared instance, and an id with no matching group is
                        // skipped.
                        if(Integer.parseInt(actualRunningGroup.getId()) == groupId) {
                            actualRunningGroup.addRace(actualRace);
                        }
                    }
                }
                // The race is added to the regatta list even when none of its ids matched a group.
                races.add(actualRace);
            }
        }

        if(regattaStored.has("participants")) {
            JSONArray participantsJSONArray = regattaStored.getJSONArray("participants");
            for (int a = 0; a < participantsJSONArray.length(); a++) {
                this.participantList.add(new Participant(participantsJSONArray.getJSONObject(a)));
            }
        }

        if(regattaStored.has("shared_with")){
            JSONArray sharedWithDataJSON = regattaStored.getJSONArray("shared_with");
            //An entry either has a "user" structure or only an "email", in which case it is an informational entity

            for(int o = 0; o < sharedWithDataJSON.length(); o++) {
                JSONObject sharedWithJson = sharedWithDataJSON.getJSONObject(o);
                Crew crew;

                // isNull is also true when "user" is missing, so such an entry takes the email
                // branch, which then requires "email".
                if (!sharedWithJson.isNull("user")) {
                    crew = new Crew(sharedWithJson.getJSONObject("user"));
                    sharedWithCrewsList.add(crew);
                } else {
                    crew = new Crew();
                    crew.setEmail(sharedWithJson.getString("email"));
                    sharedWithCrewsList.add(crew);
                }
            }
        }
        // Parsed last and required; the one-argument User constructor is used, so an owner with a
        // private profile comes without email or boat data.
        this.ownerUser=new User(regattaStored.getJSONObject("owner"));
    }

    /**
     * Treats null, empty text, the text "null" in any case, and "0" as no number; any other text,
     * such as "040 123", gives true.
     */
    public boolean hasHotlineNumber(){
        return hotlineNumber != null &&
                !(hotlineNumber.equals("") | hotlineNumber.equalsIgnoreCase("null"))
                && ! hotlineNumber.equals("0");
    }

    /**
     * Compares ids ignoring case, unlike User.equals, which is case-sensitive. getOwnerUser() must
     * be non-null: the JSON constructor sets it, the empty constructor does not.
     */
    public boolean isOwner(User viewerUser) {
        return this.getOwnerUser().getUserId().equalsIgnoreCase(viewerUser.getUserId());
    }

    /**
     * Upcoming means neither live nor past; with no races isPast is true, so this is false.
     */
    public boolean isUpcoming() {
        return !isLive() && ! isPast();
    }

    public boolean isLive() {
        // Race times are multiplied by 1000, so they are read as seconds and compared with the
        // clock in milliseconds.
        long currentTimestamp = new Date().getTime();

        for(Race actualRace : getRaces()) {
            long raceStart = actualRace.getStartTimeStamp() * 1000;
            long raceEnd = actualRace.getEndTimestamp() * 1000;
            // Start is inclusive and end exclusive, so a race ending exactly now is no longer
            // live.
            if(currentTimestamp >= raceStart && currentTimestamp < raceEnd) {
                return true;
            }
        }
        return false;
    }

    public boolean isPast() {
        long currentTimestamp = new Date().getTime();
        // Starting from 0 makes an empty race list count as past.
        long largestRaceEndTimestamp = 0;

        for(Race actualRace : getRaces()) {
            long raceEnd = actualRace.getEndTimestamp() * 1000;
            if(raceEnd > largestRaceEndTimestamp){
                largestRaceEndTimestamp = raceEnd;
            }
        }

        // Strictly greater, so at the exact millisecond of the last end the regatta is neither
        // live nor past, and isUpcoming returns true.
        return currentTimestamp > largestRaceEndTimestamp;
    }

    public User getOwnerUser() {
        return this.ownerUser;
    }

    public String getLogoUrl(){
        return this.logoUrl;
    }

    public List<Group> getRunningGroups(){
        return this.runningGroups;
    }

    public String getLastUpdateTimestamp(){
        return this.lastUpdateTimestamp;
    }

    /**
     * Returns the race that is currently running or near its end
     */
    public Race getActualRace() {
        // Works in seconds, unlike isLive and isPast, and needs setSelectedGroup to have been
        // called, since it keeps only races that have not ended and that hasGroup(selectedGroup)
        // accepts.
        List<Race> possibleRaces = new ArrayList<>();
        long currentTimestampInSeconds = System.currentTimeMillis()/1000;
        for(Race racingRace : races) {
            if(currentTimestampInSeconds < racingRace.getEndTimestamp()){
                if(racingRace.hasGroup(selectedGroup)) {
                    possibleRaces.add(racingRace);
                }
            }
        }
        int selectedPosition = -1;
        long overallDelta=0;
        // Every kept race has a negative delta, so the largest delta is the race that ends
        // soonest. At 1000 s, races ending at 1200 and 1500 give -200 and -500, and the first
        // wins; on a tie the earlier race in the list stays, because > is strict.
        for(int a = 0; a < possibleRaces.size(); a++){
            long delta = currentTimestampInSeconds - possibleRaces.get(a).getEndTimestamp();
            //First cycle condition or better overall delta
            if(a == 0 || (delta > overallDelta)) {
                overallDelta=delta;
                selectedPosition=a;
            }
        }
        // Null when no race of the selected group has yet to end.
        if(selectedPosition == -1) {
            return null;
        }
        else {
            return possibleRaces.get(selectedPosition);
        }
    }

    public List<Race> getRaces() {
        return this.races;
    }

    public void setSelectedGroup(Group selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    /**
     * Uses the first race in parse order, not the earliest start; with no races it returns a fixed
     * message instead of a date.
     */
    public String getFirstRaceStartDate(){
        if(races.size() > 0) {
            return races.get(0).getStartDate();
        }
        return "Race start date not yet published.";
    }

    public String getFirstRaceEndDate(){
        if(races.size() > 0) {
            return races.get(0).getEndDate();
        }
        return "Race end date not yet published.";
    }

    public Homeport getHomeport(){
        return this.homeport;
    }

    /**
     * Fuller dump of the parsed state; toString below prints only the name.
     */
    private String toPrettyString(){
        final StringBuffer sb = new StringBuffer("Regatta{");
        sb.append("selectedGroup=").append(selectedGroup);
        sb.append(", name='").append(this.name).append('\'');
        sb.append(", id='").append(this.id).append('\'');
        sb.append(", logoUrl='").append(logoUrl).append('\'');
        sb.append(", lastUpdateTimestamp='").append(lastUpdateTimestamp).append('\'');
        sb.append(", homeport=").append(homeport);
        sb.append(", races=").append(races);
        sb.append(", runningGroups=").append(runningGroups);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toString(){
        return "Regatta: " + getName();
    }

    public Group getSelectedGroup(){
        return this.selectedGroup;
    }

    public String getHotlineNumber() {
        return hotlineNumber;
    }

    public BoatData getBoatData() {
        return boatData;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public boolean isSelfTracking() {
        return isSelfTracking;
    }

    /**
     * "--" stands in when no homeport_location was parsed.
     */
    public String getHomeportString() {
        if(getHomeport() != null) {
            return getHomeport().toSmallString();
        }
        return "--";
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when the ids match, whatever the other fields hold.
        if(obj instanceof Regatta){
            return ((Regatta)obj).getId().equals(this.getId());
        }
        return false;
    }

    public String getSponsorLogoUrl() {
        return sponsorLogoUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Overwrites the value read from updated_at_timestamp.
     */
    public void setLastKnownTimestamp(String endVersion) {
        this.lastUpdateTimestamp = endVersion;
    }

    public List<Participant> getParticipants() {
        return this.participantList;
    }

    public boolean isShared() {
        return shared;
    }

    public Crew getSharedByCrew() {
        return sharedByCrew;
    }

    public List<Crew> getSharedWithCrewsList() {
        return sharedWithCrewsList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogoUrl(String logoUrl){
        this.logoUrl = logoUrl;
    }
}
