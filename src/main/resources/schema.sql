CREATE TABLE IF NOT EXISTS tranmain_voucher (
    transaction_id VARCHAR(64) NOT NULL PRIMARY KEY,
    mitra_id VARCHAR(64) NOT NULL,
    price DECIMAL(15,2) NOT NULL,
    flag INT NOT NULL DEFAULT 0,
    paid_date VARCHAR(32),
    serial_number VARCHAR(64),
    ref_number VARCHAR(64),
    info_text VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS mitra (
    mitra_id VARCHAR(64) NOT NULL PRIMARY KEY,
    mitra_access VARCHAR(128) NOT NULL
);
CREATE TABLE IF NOT EXISTS deposit (
    mitra_id VARCHAR(64) NOT NULL,
    transaction_id VARCHAR(64) NOT NULL,
    type CHAR(1) NOT NULL,
    amount DECIMAL(15,2) NOT NULL,
    description VARCHAR(64) NOT NULL
);
