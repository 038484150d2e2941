# Stand-in helper (sourced by stubs/bin/passwd, chage and pam_tally2): finds and edits the OS accounts of the
# CIM server stand-in, ${TWG_DIRECTORY_ROOT}/data/cim/users/NAME, one "key=value" line per field (the format
# com.ibm.usmi.client.cim.OsAccountStore writes). Dates are days since 1970-01-01 UTC, as in /etc/shadow.

if [ -z "${TWG_DIRECTORY_ROOT:-}" ]; then
    echo "${0##*/}: TWG_DIRECTORY_ROOT is not set (the data folder of the stand-in host)" >&2
    exit 1
fi
CIM_USERS="$TWG_DIRECTORY_ROOT/data/cim/users"

# account_file NAME: prints the account's file; fails if there is no such account.
account_file() {
    [[ "$1" =~ ^[A-Za-z_][A-Za-z0-9_.-]{0,31}$ ]] && [ -f "$CIM_USERS/$1" ] && echo "$CIM_USERS/$1"
}

# getkv FILE KEY: prints the field's value (empty if absent).
getkv() {
    sed -n "s/^$2=//p" "$1" | head -n 1
}

# setkv FILE KEY VALUE: sets the field, keeping the other lines.
setkv() {
    local tmp
    tmp=$(mktemp "${1%/*}/.tmp.XXXXXX") || return 1
    awk -v k="$2" -v v="$3" 'index($0, k "=") == 1 { if (!done) print k "=" v; done = 1; next }
        { print } END { if (!done) print k "=" v }' "$1" > "$tmp" && mv "$tmp" "$1"
}

# day_date DAYS FORMAT: prints the date DAYS days after 1970-01-01 in the date(1) format.
day_date() {
    LC_ALL=C date -u -d "@$(( $1 * 86400 ))" "$2"
}
