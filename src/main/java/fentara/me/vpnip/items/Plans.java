/*
 * Holds one plan record of two integers and three strings, all set in the constructor and returned
 * unchanged by getters.
 */
package fentara.me.vpnip.items;

public class Plans {
    /**
     * The amount is a string, so no numeric parsing or formatting happens here. The term is an
     * int, and term_c is a separate string.
     */
    String amount, title, term_c;
    int idvpn, term;

    public Plans(int idvpn, int term, String title, String amount, String term_c) {
        this.idvpn = idvpn;
        this.term = term;
        this.title = title;
        this.amount = amount;
        this.term_c = term_c;
    }

    public int getIdvpn() {
        return idvpn;
    }

    public int getTerm() {
        return term;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getTerm_c() {
        return term_c;
    }
}
