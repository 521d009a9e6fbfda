package com.landara.filetransport.bean;

public enum TransFlag {
    /*传输的内容为第一个数据包*/
    BEGIN,
    /*传输的内容为后续数据包*/
    PUSH,
    /*传输完毕*/
    END
}
