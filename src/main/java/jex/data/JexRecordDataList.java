package jex.data;

/**
 * 레코드(반복부) 데이터 리스트<br>
 * IMO RECORD 항목과 JSON 배열, 데이터 복사에서 레코드 목록을 담는다.
 */
public class JexRecordDataList<E extends JexData> extends JexDataLinkedList<E> {
    private static final long serialVersionUID = -1735406629873345231L;
}
