-- the encounters of the KBS that XdsSooDbResolver reads (015 handler.soo): soo '1' = the encounter is flagged SOO
CREATE TABLE IF NOT EXISTS noekbs (
    encounter varchar(255) NOT NULL,
    soo varchar(8)
);
