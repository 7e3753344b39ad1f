/*
 * Built for SETNEW,2; it names MtkSetNewResultPkt, parsed for RET,SETNEW,2, as its matching class
 * and replaces getText with a short summary.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key="SETNEW,2")
public class SendSummaryPkt extends MtkPkt {

    private String summary = null;

    protected SendSummaryPkt(byte[]rawBytes){ super(rawBytes); }

    @Override
    public String getText() {
        // Built on the first call and cached. Up to six fields each get a trailing comma, so
        // fields {SETNEW, 2, a} give "send: SETNEW,2,a,...".
        if (summary == null) {
            StringBuilder builder = new StringBuilder("send: ");
            for (int i = 0; i < 6; i++) {
                if (i >= fields.length) break;
                builder.append(fields[i]).append(",");
            }
            summary = builder + "...";
        }
        return summary;
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( MtkSetNewResultPkt.class );
    }

    protected SendSummaryPkt(String text) { super(text); }

    protected SendSummaryPkt(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected SendSummaryPkt(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
