/*
 * Plain data holder for one station: display name, logo drawable name, stream address and
 * favourite flag.
 */
package radio.online.stations.player.core.model;

public class Station {

    public String name;
    public String iconId;
    public String urlAddress;

    // 0.0 or 1.0.
    public float favourite;

    public Station() {
    }

    public Station(String name, String iconId, String urlAddress) {
        this.name = name;
        this.iconId = iconId;
        this.urlAddress = urlAddress;
    }
}
